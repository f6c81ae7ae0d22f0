package melvotra.geometry;
