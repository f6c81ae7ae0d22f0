package melvotra.util;

/**
 * A int that may be mutated.
 */
public class MutableInt {

    // fields
    public int val;


    // construction
    public MutableInt() {
        this(0);
    }


    public MutableInt(int val) {
        this.val = val;
    }


    // methods
    public void set(int val) {
        this.val = val;
    }


    /**
     * Same as preInc()
     */
    public int inc() {
        // Returns the incremented value.
        return preInc();
    }


    /**
     * Same as ++i.
     */
    public int preInc() {
        return ++val;
    }


    /**
     * Same as i++.
     */
    public int postInc() {
        // Returns the old value, so with val 5 this returns 5 and leaves 6. Arithmetic wraps on
        // int overflow.
        return val++;
    }


    /**
     * Same as --i.
     */
    public int preDec() {
        return --val;
    }


    /**
     * Same as i--.
     */
    public int postDec() {
        return val--;
    }
}
