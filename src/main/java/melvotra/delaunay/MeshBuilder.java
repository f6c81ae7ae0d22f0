package melvotra.delaunay;

import java.util.Arrays;

import javax.vecmath.Point2d;

import melvotra.geometry.PolyBuilder;

/**
 * Builds a {@link Mesh} from user data
 */
public class MeshBuilder
{
  private final PolyBuilder polyBuilder;

  /**
   * size is passed straight to PolyBuilder.
   */
  public MeshBuilder(double size)
  {
    polyBuilder = new PolyBuilder(size);
  }

  /**
   * Adds an edge between points p1=(x1,y1) and p2=(x2,y2)
   */
  public boolean addEdge(double x1, double y1, double x2, double y2)
  {
    return polyBuilder.addEdge(x1, y1, x2, y2);
  }

  /**
   * Adds an edge between points a and b
   */
  public boolean addEdge(Point2d a, Point2d b)
  {
    return polyBuilder.addEdge(a, b);
  }

  /**
   * Builds the mesh
   */
  public Mesh build()
  {
    // Vertices are added before edges, so the mesh already holds them when the edges arrive.
    Mesh mesh = new Mesh();
    PolyBuilder.Result result = polyBuilder.build();
    mesh.addPoints(Arrays.asList(result.verts));
    mesh.addEdges(result.edges);
    return mesh;
  }
}
