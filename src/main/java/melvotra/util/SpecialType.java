/*
 * Each constant wraps itself in one PropValue sentinel, which PropValue.map and its factories
 * return.
 */
package melvotra.util;

enum SpecialType {
    
    UNSUPPORTED("PropValue.unsupported"),
    NON_UNIFORM("PropValue.nonuniform");
        
    final String name;
    final PropValue<?> propValue;
    
    private SpecialType(String name) {
        this.name = name;
        this.propValue = new PropValue<>(this);
    }
        
}
