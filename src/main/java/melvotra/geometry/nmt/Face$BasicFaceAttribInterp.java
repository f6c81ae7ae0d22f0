package melvotra.geometry.nmt;
