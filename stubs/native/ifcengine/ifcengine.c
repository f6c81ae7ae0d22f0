/*
 * Stand-in for the IFC engine library that melvotra.cad.in.CadImporter loads by name ("ifcengine")
 * before its first open. It holds nothing: the CAD import stand-in (stubs/native/cad.c and
 * stubs/melvotra/stub/cad) reads IFC files itself.
 */
int ifcengine_stand_in;
