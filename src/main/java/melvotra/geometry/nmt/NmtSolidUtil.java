package melvotra.geometry.nmt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.Util3D;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Filters;
import melvotra.util.Global;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class NmtSolidUtil {

	/**
	 * Result of one ray cast from a face. The counts are hit points on faces outside and inside
	 * the cast-from shell. isectedFaces lists the hit faces nearest first, one entry per hit, and
	 * stays empty unless hits were stored.
	 */
	static class RayCast {
		public final List<Face> isectedFaces;
		public final int nonShellCount;
		public final int shellCount;
		public RayCast(List<Face> isectedFaces, int nonShellCount, int shellCount) {
			this.isectedFaces = isectedFaces;
			this.nonShellCount = nonShellCount;
			this.shellCount = shellCount;
		}
	}
	
	/**
	 * <p>Tests if <b>subFace</b> of <b>subModel</b> is inside <b>solidModel</b>, by finding a point
	 * inside the face and testing whether <b>solidModel</b> contains it.</p>
	 * @return {@code true} if a point of <b>subFace</b> is inside <b>solidModel</b>; {@code false} if it is
	 * not, or if no point could be found in the face.
	 */
	public static boolean faceInSolid(
			final Model solidModel, final Model subModel, final Face subFace) {
		final Point3d tp = subModel.findPointInFace(subFace);
		if(tp == null)
			return false;			// skip face if no topology
		return solidModel.contains(tp);
	}
	
	/**
	 * Determines the orientation of every face in the model. One face of each shell is oriented by
	 * ray casting, and its orientation is then propagated through the adjacent faces of the shell.
	 * @param model the model to orient
	 * @return a test giving the orientation of each face, or {@code null} if ray casting failed for a shell
	 * or a face uses a shared edge more than once
	 */
	public static Predicate<Face> getSolidFaceOrients(final Model model) {
		// Keyed by identity. Each face gets one entry, and the first orientation a face receives
		// is kept.
		final Map<Face,Boolean> faceOrients = new IdentityHashMap<>();
		// Each shell needs its own seed, since orientation is only propagated across shared edges.
		// One shell with no usable seed makes the whole result null.
		for(final Set<Face> shell : getSolidShells(model)) {
			// determine an orientation for one face in the shell
			Pair<Face,Boolean> seed = new Supplier<Pair<Face,Boolean>>() {
				@Override
				public Pair<Face, Boolean> get() {
					for(Face face : shell) {
						Boolean orientation = isOrientedPositive(model, shell, face);
						if(orientation == null)
							continue; // ray cast failed, try another
						return new Pair<>(face, orientation);
					}
					return null;
				}
			}.get();
			if(seed == null)
				return null; // unable to ray cast this shell, so cannot use this function
			
			// use the orientation of some face in the shell to propagate through the shell
			Deque<Pair<Face,Boolean>> faceQu = new ArrayDeque<>();
			faceQu.addFirst(seed);
			faceOrients.put(seed.v1, seed.v2);
			while(!faceQu.isEmpty()) {
				Pair<Face,Boolean> cur = faceQu.removeFirst();
				for(FaceLoop faceLoop : cur.v1.edgeLoops)
					for(EdgeUse eu : faceLoop.edges)
						for(Face nf : eu.edge.faces) {
							// A face reached again over another edge keeps its first orientation,
							// and no consistency check is made.
							if(nf == cur.v1 || faceOrients.containsKey(nf))
								continue;
							assert shell.contains(nf);
							// determine if the nf face is aligned with cur.v1 or not
							List<EdgeUse> ul = nf.getUses(eu.edge);
							// The neighbour must use the shared edge exactly once, so its
							// direction along the edge is defined.
							if(ul.size() != 1)
								return null; // not manifold
							EdgeUse neu = ul.get(0);
							// Consistently oriented neighbours run a shared edge in opposite
							// directions. With cur true, differing orients give true; equal
							// orients give false, flipping the neighbour.
							final boolean b = (eu.orient != neu.orient) == cur.v2.booleanValue();
							faceOrients.put(nf, b);
							faceQu.addLast(new Pair<>(nf, b));
						} // adj face
			} // while(faceQu)
		} // for(shells)
		// Holds because getSolidShells covers every face of the model.
		assert faceOrients.size() == model.getFaces().size();
		assert faceOrients.keySet().containsAll(model.getFaces());
		// Test unboxes the stored Boolean, so a face outside this model throws
		// NullPointerException.
		return faceOrients::get;
	}
	
	/**
	 * Casts a ray from a point inside f along its normal and counts hits. Returns null if no
	 * interior point is found, the box is missed or a face boundary is hit, so callers try another
	 * face.
	 */
	private static RayCast castRay(
			final Model model, final Set<Face> shell, final Face f,
			final Predicate<Face> boundsFaceSelector, final boolean storeInt) {
		final Point3d tp = model.findPointInFace(f);
		if(tp == null)
			return null; // skip face if no topology
		final Point3d tp2 = tp;
		final Vector3d n = f.plane.getNormal();
		final AABox bb = model.getBoundingBox();
		assert bb.contains(tp2, 1e-6);
		final double[] ints = Inter3D.rayAABoxIsect(tp2, n, bb.getMin(), bb.getMax(), 1e-6);
		if(ints == null)
			return null;
		final Point3d p2 = Util3D.linePoint(tp2, n, ints[1]);
		// The ray leaves the box where it starts, so nothing can be hit.
		if(Model.compare(tp2, p2)) {
			// starting point is on the box boundary
			return new RayCast(Collections.emptyList(), 0, 0);
		}
		final List<Face> isectf = model.findFaces(new LineSegRTreeTest(tp2, p2));
		// Twice the exit distance and at least 1. E.g. exit at 0.3 gives 1; exit at 5 gives 10.
		final double maxD = Math.max(1., ints[1] * 2.);
		// extend the ray segment well past the bounding box
		final LineSeg3D li = new LineSeg3D(tp2, Util3D.linePoint(tp2, n, maxD));
		int sc = 0;
		int nsc = 0;
		BiConsumer<Face,Double> sc2;
		List<Pair<Face,Double>> faceIsect;
		if(storeInt) {
			faceIsect = new ArrayList<>();
			sc2 = (f2, doub) -> {faceIsect.add(new Pair<Face,Double>(f2, doub));};
		} else {
			faceIsect = Collections.emptyList();
			sc2 = (f2, doub) -> {};
		}
		for(Face f2 : isectf) {
			// The source face never counts; the selector drops further faces, such as the caster's
			// own shell.
			if(f2 == f || !boundsFaceSelector.test(f2))
				continue;
			Pair<Double,Model.FaceClassify>[] fClass = model.isect(li, f2, Filters.acceptAll(Model.FaceClassify.class), 1e-6);
			if(fClass.length == 0)
				continue;
			// a ray hitting a face boundary is ambiguous, so the cast fails
			for(Pair<Double,Model.FaceClassify> iear : fClass) {
				// An edge hit would be reported by every face sharing that edge and break the
				// parity counts, so the whole cast fails.
				if(iear.v2 == Model.FaceClassify.ON_EDGE)
					return null;
				sc2.accept(f2, iear.v1);
			}
			// Counts hit points, not faces: a face crossed twice adds 2.
			if(shell.contains(f2))
				sc += fClass.length;
			else
				nsc += fClass.length;
		}
		List<Face> facePath = Collections.emptyList();
		if(storeInt) {
			// Sorted by ray parameter, so the path starts at the nearest hit.
			Collections.sort(faceIsect, (a,b) -> Double.compare(a.v2, b.v2));
			facePath = theUtil.map(faceIsect, p -> p.v1);
		}
		return new RayCast(facePath, nsc, sc);
	}
	
	
	/**
	 * Parity test: true when own-shell and other-shell hits are both even or both odd. A lone box
	 * face with an outward normal gets 0 and 0, so true; with an inward normal the ray crosses the
	 * opposite side, giving 1 and 0, so false.
	 */
	private static Boolean isOrientedPositive(
			final Model model, final Set<Face> shell, final Face f) {
		RayCast rc = castRay(model, shell, f, Filters.acceptAll(), false);
		if(rc == null)
			return null;
		final int sc = rc.shellCount;
		final int nsc = rc.nonShellCount;
		return (nsc % 2 == 0) == (sc % 2 == 0);
	}

	public static Collection<? extends Set<Face>> getSolidShells(final Model model) {
		return getConnectedFaces(model);
	}
	
	/**
	 * Groups faces linked through shared edges; faces meeting only at a vertex go into separate
	 * groups. Groups follow model face order, each filled breadth first. A model with no faces
	 * gives an empty list.
	 */
	public static List<? extends Set<Face>> getConnectedFaces(final Model model) {
		List<Set<Face>> ret = new ArrayList<>();
		final Set<Face> allFaces = new IdentityHashSet<>();
		for(final Face f : model.getFaces()) {
			// Faces are marked when queued, so none is queued twice or lands in two groups.
			if(!allFaces.add(f))
				continue;
			// ok, this face is "new"; find all connected faces to it
			final Set<Face> cfaces = new LinkedIdentityHashSet<>();
			final Deque<Face> faceQu = new ArrayDeque<>();
			faceQu.addFirst(f);
			while(!faceQu.isEmpty()) {
				final Face cur = faceQu.removeFirst();
				cfaces.add(cur);
				for(FaceLoop fl : cur.edgeLoops)
					for(EdgeUse eu : fl.edges)
						for(Face nf : eu.edge.faces) {
							if(nf == cur)
								continue;
							if(allFaces.add(nf))
								faceQu.addLast(nf);
						}
			} // while(!faceQu.isEmpty())
			assert !cfaces.isEmpty();
			ret.add(cfaces);
		} // for(allFaces)
		return ret;
	}

	/**
	 * Returns true if <code>model</code> is a closed manifold, which would be a requirement for being
	 * a valid solid. If <code>validVertexFaces</code> is set, spikes touching another face
	 * are <i>not</i> allowed.
	 */
	public static boolean isClosedManifold(final Model m, boolean validVertexFaces) {
		// Units only shape the exception text, which is discarded here.
		try {
			validateClosedManifold(m, validVertexFaces, SI.METER, new ConstantUnitSrc(SI.METER));
		} catch (ManifoldException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Thrown to indicate that a {@link Model} is not a closed solid for some reason.
	 */
	public static class ManifoldException extends Exception {
		private static final long serialVersionUID = 1L;

		public ManifoldException() {
		}

		public ManifoldException(String message) {
			super(message);
		}

		public ManifoldException(String message, Throwable cause) {
			super(message, cause);
		}

		public ManifoldException(Throwable cause) {
			super(cause);
		}
		
	}
	
	/**
	 * Throws on the first edge not shared by exactly two faces: one means an open boundary, three
	 * or more a non-manifold edge. With validVertexFaces, also throws on a single-vertex face loop
	 * whose vertex has edges. Coordinates in messages are converted from srcUnit to dstUnit's
	 * current unit.
	 */
	public static void validateClosedManifold(final Model m, boolean validVertexFaces, Unit srcUnit, IUnitSrc dstUnit)
			throws ManifoldException {
		// validate edge objects
		assert m.getEdges().stream().noneMatch(e -> e.faces.isEmpty());
		assert m.getVerts().stream().allMatch(v -> v.face != null || !v.edges.isEmpty()); // disconnected
		
		final Function<Point3d,String> locFormatter = (p) -> {
			final Unit u = dstUnit.getUnit();
			return String.format("(%s, %s, %s) %s",
					Global.format(UnitDouble.convert(p.x, srcUnit, u)),
					Global.format(UnitDouble.convert(p.y, srcUnit, u)),
					Global.format(UnitDouble.convert(p.z, srcUnit, u)),
					u);
		};
		
		// check that edge-face is manifold
		for(Edge e : m.getEdges()) {
			if(e.faces.size() != 2)
				throw new ManifoldException(String.format(
					Intl.intl("Edge must be connected to exactly 2 faces, but was connected to %1$d: %2$s -> %3$s."),
					e.faces.size(),
					locFormatter.apply(e.v1.loc),
					locFormatter.apply(e.v2.loc)));
		}
		
		// check for spikes (if requested)
		if(validVertexFaces) {
			for(Face f : m.getFaces()) {
				for(FaceLoop fl : f.edgeLoops) {
					if(fl.vert != null && !fl.vert.edges.isEmpty())
						throw new ManifoldException(String.format(
								Intl.intl("Model contains a non-manifold spike touching another face at %s."),
								locFormatter.apply(fl.vert.loc)));
				}
			}
		}
	}
	
	public static class Solid {
		public final List<Shell> shells;

		public Solid(List<Shell> shells) {
			this.shells = shells;
		}
	}
	
	public static class Shell {
		public final Set<Face> faces;

		public Shell(Set<Face> faces) {
			this.faces = faces;
		}
	}
	
	/**
	 * Each shell not enclosed by another starts a solid together with the shells directly inside
	 * it. A model with no faces gives an empty list.
	 */
	public static List<Solid> separateSolids(final Model m) {
		if(m.getFaces().isEmpty())
			return Collections.emptyList();
		// note: doesn't check if the BREP is a *valid* solid
		// create "shell" for each connected collection of faces
		List<? extends Set<Face>> connectedFaces = getConnectedFaces(m);
		
		// create defined shells
		List<Shell> shells = new ArrayList<>(connectedFaces.size());
		for(Set<Face> faces : connectedFaces)
			shells.add(new Shell(faces));
		
		// A single shell cannot be enclosed, so ray casting is skipped.
		if(shells.size() == 1)
			return Collections.singletonList(new Solid(Collections.singletonList(shells.get(0))));
		
		// check if a shell is a hole of another shell
		Map<Shell, List<Shell>> shellChildren = new LinkedIdentityHashMap<>();
		Map<Shell, Shell> child2Parent = new IdentityHashMap<>();
		Function<Face, Shell> faceOwner = f -> shells.stream().filter(sh -> sh.faces.contains(f)).findFirst().orElse(null);
		for(Shell shell : shells) {
			// ray cast from a face and find a shell that is crossed an odd number of times
			Shell parent = new Supplier<Shell>() {
				@Override
				public Shell get() {
					for(Face f : shell.faces) {
						// Own faces are rejected, so only crossings of other shells count.
						RayCast rc = castRay(m, shell.faces, f, Filters.reject(shell.faces), true);
						if(rc == null)
							continue; // try another face, ray casting failed
						Map<Shell,Integer> isectRef = new LinkedIdentityHashMap<>();
						for(Face isectF : rc.isectedFaces) {
							Shell s = faceOwner.apply(isectF);
							assert s != shell;
							// An odd count for a shell means the cast started inside it. Entries
							// keep hit order, so the first odd shell along the ray becomes the
							// parent.
							isectRef.merge(s, 1, Integer::sum);
						}
						// filter odd reference counts (going through the faces of the shell)
						return isectRef.entrySet().stream()
								.filter(e -> e.getValue() % 2 == 1)
								.findFirst()
								.map(e -> e.getKey())
								.orElse(null);
					}
					return null;
				}
			}.get();
			// No enclosing shell, or every cast failed, so this shell becomes a root.
			if(parent == null)
				continue;
			shellChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(shell);
			child2Parent.put(shell, parent);
		}
		
		// create solids from containment matrix
		List<Solid> solids = new ArrayList<>();
		Set<Shell> hitShells = new IdentityHashSet<>();
		Deque<Shell> shellQu = new ArrayDeque<>(theUtil.filter(shells, s -> !child2Parent.containsKey(s)));
		hitShells.addAll(shellQu);
		while(!shellQu.isEmpty()) {
			Shell shell = shellQu.removeFirst();
			List<Shell> childs = shellChildren.getOrDefault(shell, Collections.emptyList());
			// Grandchildren, e.g. an island inside a cavity, start their own solids. hitShells
			// keeps any shell from being queued twice.
			hitShells.addAll(childs);
			List<Shell> solidShells = new ArrayList<>(1 + childs.size());
			solidShells.add(shell);
			solidShells.addAll(childs);
			solids.add(new Solid(solidShells));
			// follow through grand-children
			childs.stream()
				.flatMap(c -> shellChildren.getOrDefault(c, Collections.emptyList()).stream())
				.filter(hitShells::add)
				.forEach(shellQu::addLast);
		}
		
		// each shell should belong to only one solid
		assert solids.stream().flatMap(s -> s.shells.stream()).distinct().count() == shells.size();
		
		return solids;
	}
	
}
