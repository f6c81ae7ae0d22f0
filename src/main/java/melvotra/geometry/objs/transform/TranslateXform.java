package melvotra.geometry.objs.transform;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/***********************************************************
* This class implements a simple translation transform which offsets
* model values by the x,y,z values specified.
*
***********************************************************/
public class TranslateXform implements Serializable, ITransform {

private static final long serialVersionUID = 1;

/*
* Translation distances for each of the x,y,z coordinates.
*/
public final double x;
public final double y; 
public final double z;

/**
 * Initializes a new translation transform with the specified translation
 * vector.
 */
public TranslateXform(Tuple3d translationVector) {
	this(translationVector.x, translationVector.y, translationVector.z);//initialize with x,y,z coordinates
}

/**
* Constructs and initializes a new translation transform with specified x,y,z
* translation.
*
* @param x x-axis translation offset
* @param y y-axis translation offset
* @param z z-axis translation offset
*/
public TranslateXform(double x, double y, double z) {
	this.x = x; //initialize x
	this.y = y; //initialize y
	this.z = z; //initialize z
}

@Override
public boolean equals(Object b) {
	// Exact double comparison with no tolerance.
	return b == this ||
			b instanceof TranslateXform
			&& ((TranslateXform)b).x == this.x
			&& ((TranslateXform)b).y == this.y
			&& ((TranslateXform)b).z == this.z;
}

@Override
public int hashCode() {
	// ^ binds looser than +, so this is the constant XORed with the sum of the three component
	// hashes.
	return 0x123498fe
			^ Double.hashCode(x + 0.0)
			+ Double.hashCode(y + 0.0)
			+ Double.hashCode(z + 0.0);
}

@Override
public Matrix4d toMatrix(boolean writeable) {
	return new Matrix4d(
			1.0, 0.0, 0.0, this.x,
			0.0, 1.0, 0.0, this.y,
			0.0, 0.0, 1.0, this.z,
			0.0, 0.0, 0.0, 1.0);
}

@Override
public Matrix4d toVectorMatrix(boolean writeable) {
	// Same matrix as toMatrix(). writeable has no effect because a new matrix is built on every
	// call.
	return toMatrix(writeable);
}

@Override
public TransformInfo getInfo() {
	// A translation never reflects, so the flag is fixed at false and no determinant is ever
	// needed.
	return new TransformInfo(this, false);
}

@Override
public ITransform concatenate(ITransform other) {
	if(other instanceof TranslateXform) {
		// Two translates merge into one by adding components: (1,2,3) then (4,5,6) gives (5,7,9),
		// whichever comes first.
		TranslateXform oTrans = (TranslateXform)other;
		//combine two translates
		return new TranslateXform(x + oTrans.x, y + oTrans.y, z + oTrans.z);
	}
	else
		return ITransform.super.concatenate(other);
}

@Override
public ITransform invert() {		
	// Negating every offset always undoes the translation, so isInvertible() can return true
	// unconditionally.
	return new TranslateXform(-x, -y, -z);
}

@Override
public boolean isInvertible() {
	return true;
}

@Override
public ITransform optimize() {
	if(isIdentity()) {
		return IdentityXform.INSTANCE;
	} else {
		return ITransform.super.optimize();
	}
}

@Override
public ITransformer getTransformer() {
	return new ITransformer() {
		@Override
		public void transform(Point3d p) 
		{
			p.x += TranslateXform.this.x;
			p.y += TranslateXform.this.y;
			p.z += TranslateXform.this.z;
		}

		@Override
		public void transform(Vector3d v) 
		{		
			//translation does not change direction vectors
		}
	};
}

@Override
public boolean isIdentity() {
	// Exact zero test; -0.0 also compares equal to 0.
	return this.x == 0 && this.y == 0 && this.z == 0;
}

@Override
public String toString() {
	return String.format("Translate: (%s, %s, %s)", Double.toString(x), Double.toString(y), Double.toString(z));
}
}
