package melvotra.geometry.nmt;
public class CloneMap {}
