package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.Pair;

/** Boolean operators built on topo BREP */
public class BooleanOp {
	/**
	 * Bit flags returned by categorizeIsectFace; one face may carry both.
	 */
	private static final int INCLUDE_POS = 1, INCLUDE_NEG = 2;
	
	/** Subtracts one model from another and returns the result. */
	public static Model subtract(final Model modelA, final boolean flipNormalsA, final Model modelB, final boolean flipNormalsB) {
		return intersect(modelA, flipNormalsA, modelB, flipNormalsB, false).v1;
	}
	
	/** Intersects and subtracts two models simultaneously. */
	public static Pair<Model, Model> subtractAndIntersect(final Model modelA, final boolean flipNormalsA, final Model modelB, final boolean flipNormalsB) {
		return intersect(modelA, flipNormalsA, modelB, flipNormalsB, true);
	}
	
	/** Computes the subtraction result and, if requested, the intersection model. */
	private static Pair<Model, Model> intersect(final Model modelA, final boolean flipNormalsA, final Model modelB, final boolean flipNormalsB, boolean returnIntersection) {
		// In this case the second element is null even when an intersection was requested.
		if (flipNormalsA && !flipNormalsB) return new Pair<Model, Model>(modelA, null); // result is A unchanged
		
		// setup and merge A and B
		final int AID = Integer.MAX_VALUE-1, BID = Integer.MAX_VALUE; // group IDs tagging A and B
		// Tagging and merging happen on clones because modelA and modelB are later queried as the
		// untouched solids for containment.
		final Model ABCollection = modelA.clone();
		ABCollection.addGroupId(AID); // tag all objects in A with unique ID 
		final Model c = modelB.clone();
		c.addGroupId(BID); // tag all objects in B with unique ID
		// After the merge, a face carrying both AID and BID is treated as shared by A and B.
		ABCollection.merge(c); // merge objects of B into the copy of A
		
		// first pass
		final ArrayList<Face> deleteFaceCollection = new ArrayList<Face>();
		final ArrayList<Face> intersectionFaceCollection = new ArrayList<Face>();
		final Consumer<Face> addInter = returnIntersection ? intersectionFaceCollection::add : (face)->{}; // NOP if returnIntersection false
		// Both normals flipped: each face is categorized on its own, and any face without
		// INCLUDE_POS is deleted.
		if (flipNormalsA && flipNormalsB) {
			for (final Face face : ABCollection.getFaces()) {
				final int category = categorizeIsectFace(modelA, modelB, AID, BID, ABCollection, face);
				if ((category & INCLUDE_POS) == 0) deleteFaceCollection.add(face);
				if ((category & INCLUDE_NEG) != 0) addInter.accept(face);
			}
		} else if (!flipNormalsA && flipNormalsB) { // subtraction of B from A
			for (final Face curFace : ABCollection.getFaces()) {
				if (curFace.partOfGroup(BID)) { // faces in B are removed from the result
					deleteFaceCollection.add(curFace);
					if (curFace.partOfGroup(AID)) addInter.accept(curFace); // shared faces also belong to the intersection
					continue;
				}
				// Only faces of A alone reach this test; those inside B are removed from the
				// result and kept for the intersection.
				if (curFace.partOfGroup(AID) && NmtSolidUtil.faceInSolid(modelB, ABCollection, curFace)) { // faces of A inside B
					deleteFaceCollection.add(curFace);
					addInter.accept(curFace);
				}
			}
		} else { // intersection of A and B (common portion of A and B faces)
			assert !flipNormalsA && !flipNormalsB; // alternate state invariant
			for (final Face face : ABCollection.getFaces()) {
				if (face.partOfGroup(BID)) { // gather faces in B
					deleteFaceCollection.add(face);
					if (face.partOfGroup(AID)) addInter.accept(face); // if also a part of AB (shared), add face to intersection of A and B cloned model
				}
			}
		}
		
		// A and B overlap if a deleted face is in A, or a face only in B is kept
		final Supplier<Boolean> findOverlap = () -> {
			for (final Face curFace : deleteFaceCollection) if (curFace.partOfGroup(AID)) return true;
			for (final Face face : ABCollection.getFaces()) {
				if (face.partOfGroup(BID) && !face.partOfGroup(AID) && !deleteFaceCollection.contains(face)) return true;
			}
			return false;
		};
		// Returns the caller's own modelA, not the clone, with a null intersection even when one
		// was requested.
		if (!findOverlap.get()) return new Pair<Model, Model>(modelA, null); // no overlap: A unchanged
		
		Model intersectionModel = null;
		// The intersection is built from the Face objects before the next step deletes them from
		// ABCollection.
		if (returnIntersection) {
			intersectionModel = new Model(modelA.getAttributeInterpolator());
			for (final Face face : intersectionFaceCollection)
				intersectionModel.addFace(face);
			intersectionModel.removeGroupIds(AID, BID);
		}
		for (final Face face : deleteFaceCollection) ABCollection.deleteFace(face, true, true);
		// The IDs Integer.MAX_VALUE-1 and Integer.MAX_VALUE are stripped here, so input models
		// must not use them as their own groups.
		ABCollection.removeGroupIds(AID, BID);
		return new Pair<Model, Model>(ABCollection, intersectionModel);
	}
	
	/** Categorizes a face of the merged model: {@link #INCLUDE_POS} keeps it in the result, {@link #INCLUDE_NEG} adds it to the intersection. */
	private static int categorizeIsectFace(final Model modelA, final Model modelB, final int AID,final int BID, final Model ABCollection, final Face face) {
		final boolean isBFace = face.partOfGroup(BID);
		final boolean isAFace = face.partOfGroup(AID);
		// A face of B alone that lies outside A ends up in neither model.
		if (isBFace && !isAFace && !NmtSolidUtil.faceInSolid(modelA, ABCollection, face)) return 0; // delete
		if (!isBFace && isAFace && NmtSolidUtil.faceInSolid(modelB, ABCollection, face)) return INCLUDE_NEG;
		if (isBFace && isAFace) { // shared portion
			final Point3d pt = ABCollection.findPointInFace(face);
			if (pt == null) return INCLUDE_POS;
			// The test point is moved off the face along its normal by 2.0e-6 times the normal's
			// length, so contains() is not asked about a point on the boundary.
			final Vector3d normal = face.plane.getNormal(); normal.scale(2.0e-6); pt.add(normal); // offset by small amount so not on face
			// If both models agree on containment at the offset point, the face goes to the
			// intersection; otherwise it stays in the result.
			return (modelA.contains(pt)==modelB.contains(pt)) ? INCLUDE_NEG: INCLUDE_POS;
		}
		// A face of B alone inside A reaches here and goes to both models; a face of A alone
		// outside B stays in the result only.
		return  isBFace ? INCLUDE_NEG|INCLUDE_POS : INCLUDE_POS;
	}
}
