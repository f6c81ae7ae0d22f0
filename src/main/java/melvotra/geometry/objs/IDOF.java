/*
 * A DOF is a rule that accepts or rejects a transform and can add readable descriptions of its
 * limits to a set. Four shared constants cover the basic cases. group combines several DOFs,
 * flattening nested composites and dropping equal members, into a CompositeDOF that accepts a
 * transform only when every member accepts it.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import melvotra.Intl;
import melvotra.geometry.objs.transform.TransformInfo;

/**
 * Represents a set of transformation rules that a geometry primitive contains
 * for validating transform and snap operations.
 */
public interface IDOF
{
    public static final IDOF FREE = new IDOF()
    {
        @Override
        public boolean accept(TransformInfo xform)
        {
            return true;
        }

        @Override
        public void describeRules(Set<String> result)
        {
        }
        
        @Override
        public String toString() { return "FREE"; }
    };

    public static final IDOF ALIGNED = new IDOF()
    {
        @Override
        public boolean accept(TransformInfo xform)
        {
            // Checked within a tolerance of 0.000001.
            return GeomUtil.isAxisAligned(xform, 0.000001);
        }

        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Rotation must be in 90 degree increments about the X, Y, or Z axis."));
        }
        
        @Override
        public String toString() { return "ALIGNED"; }
    };

    
    public static final IDOF NONE = new IDOF()
    {
        @Override
        public boolean accept(TransformInfo xform)
        {
            // Checked within a tolerance of 0.000001.
            return GeomUtil.isTranslateScaleOnly(xform, 0.000001);
        }

        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Rotation and mirroring are not allowed."));
        }
        
        @Override
        public String toString() { return "NONE"; }
    };
    
    
    public static final IDOF INVERTIBLE = new IDOF()
    {
        @Override
        public boolean accept(TransformInfo xform)
        {
            return xform.isInvertible();
        }

        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Transformation must be invertible."));
        }
        
        @Override
        public String toString() { return "INVERTIBLE"; }
    };


    /**
     * @param xform The transformation with whom to compare.
     * @return Does this DOF accept the given transformation?
     */
    public abstract boolean accept(TransformInfo xform);

    public abstract void describeRules(Set<String> result);


    /**
     * Groups one or more DOFs into a single.
     */
    public static IDOF group(Collection<? extends IDOF> children)
    {
        if(children.isEmpty()) return IDOF.FREE;
        // A single member is returned as is, without flattening or wrapping.
        if(children.size() == 1) return children.iterator().next();

        Set<IDOF> grouped = new HashSet<>();
        // The HashSet removes members that are equal. For example, group(ALIGNED, ALIGNED) comes
        // back as ALIGNED through the size check below.
        CompositeDOF.flatten(children, grouped);
        if(grouped.isEmpty()) return IDOF.FREE;
        if(grouped.size() == 1) return grouped.iterator().next();

        return new CompositeDOF(grouped);
    }

    public static IDOF group(IDOF... children)
    {
        return group(Arrays.asList(children));
    }


    /**
     * Multiple-DOF representation
     */
    static class CompositeDOF implements IDOF
    {
        /**
         * Holds the set passed in. Flattening means it holds no other CompositeDOF.
         */
        public final Set<? extends IDOF> dofs;

        CompositeDOF(Set<? extends IDOF> dofs)
        {
            this.dofs = dofs;
        }

        public static void flatten(Collection<? extends IDOF> children, Collection<IDOF> result)
        {
            for(IDOF dof : children)
            {
                if(dof instanceof CompositeDOF)
                {
                    flatten(((CompositeDOF)dof).dofs, result);
                }
                else
                {
                    result.add(dof);
                }
            }
        }
       

        @Override
        public int hashCode()
        {
            // Derived from the set's hash, which matches equals since both depend only on the
            // member set.
            return 0xfa923f ^ dofs.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) return true;
            // Requires the exact same class, so a subclass is never equal to this one.
            if (o == null || !o.getClass().equals(this.getClass())) return false;

            return ((CompositeDOF) o).dofs.equals(this.dofs);
        }

        @Override
        public boolean accept(TransformInfo xform)
        {
            // Any single rejection rejects the whole composite.
            for(IDOF dof : dofs)
            {
                if(!dof.accept(xform)) return false;
            }
            return true;
        }

        @Override
        public void describeRules(Set<String> result)
        {
            // Rules land in one set, so identical messages from several members appear once.
            for(IDOF dof : dofs)
            {
                dof.describeRules(result);
            }
        }
    }

    public static boolean isAligned(IDOF dof)
    {
        // True for ALIGNED itself, or for any composite that holds ALIGNED at any depth.
        if (dof == IDOF.ALIGNED) return true;

        if (dof instanceof IDOF.CompositeDOF)
        {
            for (IDOF child : ((IDOF.CompositeDOF) dof).dofs)
            {
                if(isAligned(child)) return true;
            }
        }
        return false;
    }
}
