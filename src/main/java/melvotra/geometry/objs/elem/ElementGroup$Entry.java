package melvotra.geometry.objs.elem;
