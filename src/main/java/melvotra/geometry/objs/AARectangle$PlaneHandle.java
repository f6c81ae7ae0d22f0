package melvotra.geometry.objs;
