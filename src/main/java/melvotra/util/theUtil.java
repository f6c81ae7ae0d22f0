package melvotra.util;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedSet;
import java.util.Spliterators;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.Util;
import melvotra.io.TeciLogging;
import melvotra.units.UnitDouble;

public class theUtil
{

  /**
   * null-safe equals function. Both null returns true; one null returns false.
   */
  public static boolean equal(final Object a, final Object b)
  {
    // a is known non-null after this line, so the calls on a below cannot throw
    // NullPointerException.
    if (a == null)
      return b == null;
    if (a == b)
      return true;

    if (a instanceof ISurrogate && a instanceof ISurrogate)
      return ((ISurrogate) a).surrogateEquals(b);
    else
      return a.equals(b);
  }

  /**
   * visited is mutated and shared across the whole comparison. Pass a fresh set for each top-level
   * comparison.
   */
  public static boolean equal(final Object a, final Object b, final HashSet<UnorderedPair<Object, Object>> visited)
  {
    // The pair is unordered, so (a,b) and (b,a) count as the same visit. A pair that is already in
    // progress is assumed equal. This stops a cycle from recursing forever, so a mismatch can only
    // come from some other pair.
    final UnorderedPair pair = new UnorderedPair(a, b);
    if (!(a instanceof ICyclicSurrogate && b instanceof ICyclicSurrogate))
      return equal(a, b);
    else if (!visited.add(pair)) // add returns false for an already visited
                                 // pair, return true
      return true;
    else
      return ((ICyclicSurrogate) a).cyclicEquals(b, visited);
  }

  /**
   * Supports Sets, Maps, and Lists specifically, using surrogate-aware logic on
   * their elements/keys/values. For general objects that may or may not be
   * standard java types, uses surrogate- aware equality logic.
   */
  public static boolean robustEqual(final Object a, final Object b, final HashSet<UnorderedPair<Object, Object>> visited)
  {
    // Both sides must be the same kind of collection. A Set checked against a List falls through
    // to plain element equality. A type that is both Set and List takes the set path.
    if (a instanceof Set && b instanceof Set)
      return surrogateSetsEqual((Set) a, (Set) b, visited);
    else if (a instanceof List && b instanceof List)
      return surrogateListsEqual((List<?>) a, (List<?>) b, visited);
    else if (a instanceof Map && b instanceof Map)
      return surrogateMapsEqual((Map) a, (Map) b, visited, false);
    else
      return equal(a, b, visited);
  }

  /**
   * Equal sizes plus every element of a having a surrogate-equal match in b. Duplicates are not
   * counted, so [x,x,y] and [x,y,y] compare equal. The cost is O(n²).
   */
  public static boolean surrogateSetsEqual(final Collection<?> a, final Collection<?> b)
  {
    if (a == b)
      return true;
    if (a.size() != b.size())
      return false;

    for (final Object aObj : a) {
      if (b.stream().noneMatch(bObj -> theUtil.equal(aObj, bObj)))
        return false;
    }
    return true;
  }

  public static boolean surrogateSetsEqual(
      final Collection<?> a, final Collection<?> b, final HashSet<UnorderedPair<Object, Object>> visited)
  {
    if (a == b)
      return true;
    if (a.size() != b.size())
      return false;

    for (final Object aObj : a) {
      if (b.stream().noneMatch(bObj -> theUtil.equal(aObj, bObj, visited)))
        return false;
    }
    return true;
  }

  public static <KeyT, ValT> boolean surrogateMapsEqual(final Map<KeyT, ValT> a, final Map<KeyT, ValT> b, final boolean ordered)
  {
    return surrogateMapsEqual(a, b, new HashSet<>(), ordered);
  }

  /**
   * The ordered branch looks up keys through b's own key equality, with surrogate equality for
   * values only. The unordered branch matches keys by surrogate equality with a linear scan, which
   * costs O(n·m).
   */
  public static <KeyT, ValT> boolean surrogateMapsEqual(
      final Map<KeyT, ValT> a, final Map<KeyT, ValT> b, final HashSet<UnorderedPair<Object, Object>> visited, final boolean ordered)
  {
    if (a == b)
      return true;
    if (a.size() != b.size())
      return false;

    if (ordered) {
      for (final Map.Entry<KeyT, ValT> entry : a.entrySet()) {
        // get alone returns null both for a missing key and for a key mapped to null. containsKey
        // first tells the two apart.
        if (!b.containsKey(entry.getKey()))
          return false;
        if (!theUtil.equal(entry.getValue(), b.get(entry.getKey()), visited))
          return false;
      }
    }
    else { // unordered keys
      for (final Map.Entry<KeyT, ValT> a1 : a.entrySet()) {
        final KeyT aKey = a1.getKey();
        final ValT aVal = a1.getValue();
        boolean keyFound = false;
        // Only the first b key that is surrogate-equal to aKey is tried. If its value differs, the
        // maps are unequal even when another surrogate-equal key has a matching value.
        for (final Map.Entry<KeyT, ValT> b1 : b.entrySet()) {
          // If keys match, we can perform faster (lighter) equals comparison on
          // values
          if (theUtil.equal(aKey, b1.getKey(), visited)) {
            if (!theUtil.equal(aVal, b1.getValue(), visited))
              return false;
            keyFound = true;
            break; // break inner loop since values already compared
          }
        }
        // if no keys match... we have unequal maps
        if (!keyFound)
          return false;
      }
    }
    return true; // no mismatches found
  }

  /**
   * Ordered elementwise compare, smart equals.
   */
  public static boolean surrogateListsEqual(final Collection<?> a, final Collection<?> b)
  {
    return surrogateListsEqual(a, b, new HashSet<>());
  }

  /**
   * Ordered elementwise compare, smart equals.
   */
  public static boolean surrogateListsEqual(final Collection<?> a, final Collection<?> b, final HashSet<UnorderedPair<Object, Object>> visited)
  {
    if (a == b)
      return true;
    if (a.size() != b.size())
      return false;

    // Sizes were already checked equal, so itB.next() can never run past the end while itA still
    // has elements.
    final Iterator<?> itA = a.iterator();
    final Iterator<?> itB = b.iterator();
    while (itA.hasNext()) {
      if (!theUtil.equal(itA.next(), itB.next(), visited))
        return false;
    }
    return true;
  }

  /**
   * null-safe hashCode function. null returns 0.
   */
  public static int hashCode(final Object a)
  {
    return a == null ? 0 : a.hashCode();
  }

  /**
   * Based the standard hash code of Double
   * 
   * @see Double.hashCode()
   */
  public static int hashCode(final double value)
  {
    // Equal to Double.hashCode(value). 0.0 and -0.0 hash differently, and every NaN hashes the
    // same.
    final long bits = Double.doubleToLongBits(value);
    return (int) (bits ^ (bits >>> 32));
  }

  /**
   * Based the standard hash code of Boolean
   * 
   * @see Boolean.hashCode()
   */
  public static int hashCode(final boolean value)
  {
    return value ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode();
  }

  /**
   * returns dest for cascading.
   * 
   * @throws ClassCastException if any element in the collection is not
   *           castable.
   */
  @SuppressWarnings("unchecked")
  public static <T> Collection<T> cast(final Collection<?> src, final Collection<T> dest, final Class<T> clazz)
  {
    // If a cast fails partway through, dest keeps the elements already added.
    for (final Object o : src) {
      dest.add(clazz.cast(o));
    }
    return dest;
  }

  /**
   * Returns the vec vector projected onto the plane perpendicular to the
   * (unit) normal vector
   */
  public static Vector3d projectToPlane(final Vector3d normal, final Vector3d vec)
  {
    final Vector3d result = new Vector3d(vec);

    // normal must be unit length. Otherwise the removed component is scaled by |normal|². With vec
    // (1,2,3) and normal (0,0,1), scale is 3 and the result is (1,2,0).
    final double scale = normal.dot(result); // magnitude of vec in
                                             // direction of plane normal

    final Vector3d normalComp = new Vector3d(normal);
    normalComp.scale(-scale);
    result.add(normalComp);

    return result;
  }

  /**
   * angle from "from" to "to", signed by the direction of their cross product
   * relative to nPerp; in [-pi, pi]
   */
  public static double angleBetweenNPIToPPI(final Vector3d nPerp, final Vector3d from, final Vector3d to)
  {
    double ang = from.angle(to); // angle from 0 to pi
    final Vector3d cross = new Vector3d();
    cross.cross(from, to);
    // A zero cross product, from parallel or antiparallel vectors, gives a dot of 0 and leaves the
    // angle positive. Antiparallel therefore gives +pi.
    if (cross.dot(nPerp) < 0)
      ang = -ang; // angle from -p to p
    return ang;
  }

  /**
   * angle from "from" to "to" around nPerp, from 0 to 2pi.
   */
  public static double angleBetween0To2PI(final Vector3d nPerp, final Vector3d from, final Vector3d to)
  {
    final double angle = angleBetweenNPIToPPI(nPerp, from, to);
    if (angle >= 0)
      return angle;
    // -pi/2 becomes 3pi/2. +pi stays pi.
    return 2 * Math.PI + angle;
  }

  /**
   * Rounds to the nearest evenly divisible multiple of step. Also clamps angle
   * to [-2pi,2pi]
   * 
   * @return returns the angle in the new units newUnits
   */
  public static UnitDouble roundAngle(final UnitDouble angle, final UnitDouble step, final Unit newUnits)
  {
    final double angValD = angle.getValue(SI.RADIAN);
    final double angSDouble = step.getValue(SI.RADIAN);

    // Number of steps in a full turn. A step of 15° gives 24. The modulo keeps the result strictly
    // inside one turn: 370° becomes round(24.67) = 25, 25 % 24 = 1, so 15°.
    final long ANG360 = Math.round(2 * Math.PI / angSDouble); // number of equal
                                                              // angles in 360
                                                              // degrees
    final long numberOfStepsAngMag = Math.round(Math.abs(angValD) / angSDouble) % ANG360;
    long numberOfStepsAng = numberOfStepsAngMag;
    // The rounding is done on the magnitude and the sign is then restored, so -370° becomes -15°.
    if (angValD < 0)
      numberOfStepsAng = -numberOfStepsAngMag; // ensure angle sign and number of
                                               // steps match
    double angValNew = step.getValueNoUnit() * numberOfStepsAng; // number of
                                                                 // steps times
                                                                 // step, in the
                                                                 // step's units

    angValNew = UnitDouble.convert(angValNew, step.getUnit(), newUnits);

    return new UnitDouble(angValNew, newUnits);
  }

  /**
   * Drops the w component and divides all components by it. Assumes the point
   * 4d is not at infinity.
   */
  public static Point3d p4dTo3d(final Point4d value)
  {
    // A w of 0 produces infinities or NaN rather than an exception.
    final double oneoverW = 1.0d / value.w;
    return new Point3d(value.x * oneoverW, value.y * oneoverW, value.z * oneoverW);
  }

  public static void acquire(final Disposable object)
  {
    if (object != null)
      object.acquire();
  }

  public static void acquire(final Disposable[] objects)
  {
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i] != null)
          objects[i].acquire();
      }
    }
  }

  /**
   * T erases to Object here, so the acquire(Object) overload is chosen. Nested arrays or
   * collections are not descended into.
   */
  public static <T> void acquire(final Collection<T> objects)
  {
    if (objects != null) {
      for (final T obj : objects) {
        acquire(obj);
      }
    }
  }

  public static void acquire(final Object object)
  {
    if (object instanceof Disposable)
      ((Disposable) object).acquire();
  }

  public static void acquire(final Object[] objects)
  {
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i] instanceof Disposable)
          ((Disposable) objects[i]).acquire();
      }
    }
  }

  public static void release(final Disposable object)
  {
    if (object != null)
      object.release();
  }

  public static void release(final Disposable[] objects)
  {
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i] != null)
          objects[i].release();
      }
    }
  }

  public static <T> void release(final Collection<T> objects)
  {
    if (objects != null) {
      for (final T obj : objects) {
        release(obj);
      }
    }
  }

  public static void release(final Object object)
  {
    if (object instanceof Disposable)
      ((Disposable) object).release();
  }

  public static void release(final Object[] objects)
  {
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i] instanceof Disposable)
          ((Disposable) objects[i]).release();
      }
    }
  }

  public static String getFileExtension(final File f)
  {
    final String path = f.getName();
    final int i = path.lastIndexOf(".");
    // A name ending in '.' gives "". "a.tar.gz" gives "gz".
    if (i < 0 || i >= path.length() - 1)
      return "";

    return path.substring(i + 1);
  }

  @FunctionalInterface
  public static interface DoubleComparator
  {
    int compare(double a, double b);
  }

  /**
   * @return index of the search key, if it is contained in the array; otherwise
   *         <0, i.e. [(-(insertion point) - 1)]
   **/
  public static int binarySearch(final double[] v,
      final double key,
      final DoubleComparator c)
  {
    // The array must be ordered the way c orders it, because c is always called as
    // c.compare(element, key). An empty array gives high = -1 and returns -1. With duplicate keys,
    // any matching index may be returned.
    return binarySearch(v, key, 0, v.length - 1, c);
  }

  private static int binarySearch(final double[] v, final double key, int low, int high, final DoubleComparator c)
  {

    while (low <= high) {
      // + binds tighter than >>, so this is (low + high) >> 1.
      final int mid = low + high >> 1; // faster way to divide by 2
      final int cmp = c.compare(v[mid], key); // how does the midpoint compare
                                              // to the key?

      if (cmp < 0)
        low = mid + 1; // mid is less than target. move search range up
      else if (cmp > 0)
        high = mid - 1; // mid greater than target. move search range down.
      else
        return mid; // key found
    }
    // low ends at the insertion point. For v = [1,3,5] and key 4, low ends at 2 and the result is
    // -3. The result is negative exactly when the key is absent.
    return -(low + 1); // key not found. low = high+1
  }

  public static <T> int binarySearch(final List<? extends T> v, final T key, final Comparator<? super T> c)
  {
    return binarySearch(v, key, 0, v.size() - 1, c);
  }

  public static <T> int binarySearch(final List<? extends T> v, final T key, int low, int high, final Comparator<? super T> c)
  {
    while (low <= high) {
      final int mid = low + high >> 1; // faster way to divide by 2
      final int cmp = c.compare(v.get(mid), key); // how does the midpoint compare
                                                  // to the key?

      if (cmp < 0)
        low = mid + 1; // mid is less than target. move search range up
      else if (cmp > 0)
        high = mid - 1; // mid greater than target. move search range down.
      else
        return mid; // key found
    }
    return -(low + 1); // key not found. low = high+1
  }

  public static <T extends Number> int[] toIntArray(final Collection<T> values)
  {
    if (values == null)
      return new int[0];

    final int[] array = new int[values.size()];
    int i = 0;
    for (final Number number : values) {
      // intValue truncates, so 2.9 becomes 2. A null element throws.
      array[i++] = number.intValue();
    }
    return array;
  }

  public static Integer[] toIntArray(final int... values)
  {
    final Integer[] array = new Integer[values.length];
    for (int i = 0; i < values.length; i++) {
      array[i] = values[i];
    }
    return array;
  }

  public static <T extends Number> double[] toDoubleArray(final Collection<T> values)
  {
    if (values == null)
      return new double[0];

    final double[] array = new double[values.size()];
    int i = 0;
    for (final Number number : values) {
      array[i++] = number.doubleValue();
    }
    return array;
  }

  public static <T extends Number> double[] toDoubleArray(final Double[] values)
  {
    return toDoubleArray(Arrays.asList(values));
  }

  /**
   * @param c the collection to copy; first element is used to obtain the array
   *          type.<br>
   *          c must not be empty
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(final Collection<T> c)
  {
    // The first element's runtime class sets the array type, so a later element of a sibling type
    // makes toArray throw ArrayStoreException. A null first element throws NullPointerException.
    assert !c.isEmpty();
    if (c.isEmpty())
      return null;

    return toArray(c, (Class<T>) c.iterator().next().getClass());
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(final Collection<? extends T> c, final Class<T> clazz)
  {
    assert clazz != null;
    if (c == null)
      return (T[]) Array.newInstance(clazz, 0);

    return c.toArray((T[]) Array.newInstance(clazz, c.size()));
  }

  /**
   * @return a copy generated by serialization from and then into a new
   *         Objectgraph
   */
  @SuppressWarnings("unchecked")
  public static <T extends Object> T serialCopy(final T obj) throws IOException
  {
    try {
      // Write object into serial form into a memory array
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Closing flushes the stream's buffer into baos. Without it, toByteArray could miss the tail
      // of the data. Every object in the graph must be Serializable, and transient fields come
      // back at their defaults.
      final ObjectOutputStream ooss = new ObjectOutputStream(baos);
      ooss.writeObject(obj);
      ooss.close();
      final byte[] serializedObj = baos.toByteArray();

      // Read object from the memory array serial form into the copy
      final ByteArrayInputStream bais = new ByteArrayInputStream(serializedObj);
      final ObjectInputStream oiss = new ObjectInputStream(bais);
      return (T) oiss.readObject();

    }
    catch (final ClassNotFoundException e) {
      assert false;
      // Class not found exception, rethrow as IO Exception
      throw new IOException(e.getLocalizedMessage());
    }
  }

  /**
   * Gives the distance from value to the next representable double above it
   * (in bit order).
   */
  public static double doubleResolution(final double value)
  {
    // raw bit representation in long format for easy +1
    final long doubleRepr = Double.doubleToLongBits(value);
    // Adding one to the bit pattern gives the neighbour that is farther from zero. For 1.0 the
    // result is 2^-52 ≈ 2.22e-16. For negative values it is negative, and Double.MAX_VALUE steps
    // to infinity.
    final double next = Double.longBitsToDouble(doubleRepr + 1);

    return next - value;
  }

  /**
   * Gives the distance from value to the next representable float above it
   * (in bit order).
   */
  public static float floatResolution(final float value)
  {
    // raw bit representation in int format for easy +1
    final int floatRepr = Float.floatToIntBits(value);
    // Same as doubleResolution for float. For 1.0f the result is 2^-23.
    final float next = Float.intBitsToFloat(floatRepr + 1);

    return next - value;
  }

  /**
   * Generates a list of integers in the range from -> to inclusive such that
   * each is present in the array in random order.
   */
  public static int[] randomList(final int from, final int to)
  {
    return randomList(from, to, new Random());
  }

  public static int[] randomList(final int from, final int to, final Random rand)
  {
    // Needs to ≥ from - 1. from = to + 1 yields an empty array.
    final List<Integer> list = new ArrayList<>(to - from + 1);
    for (int i = from; i <= to; i++) {
      list.add(i);
    }
    Collections.shuffle(list, rand);

    return toIntArray(list);
  }

  public static <T> List<T> randomize(final Collection<? extends T> src)
  {
    return randomize(src, new Random());
  }

  public static <T> List<T> randomize(final Collection<? extends T> src, final Random rand)
  {
    final List<T> list = new ArrayList<>(src);
    Collections.shuffle(list, rand);
    return list;
  }

  /**
   * Factory method for a sorted set, ordered by the given comparator.
   */
  public static <T> Collection<T> sort(final Comparator<T> c, final T... objs)
  {
    return sort(c, Arrays.asList(objs));
  }

  public static <T> Collection<T> sort(final Comparator<T> c, final Collection<? extends T> objs)
  {
    // A TreeSet keeps just one of any elements the comparator ranks equal.
    final SortedSet<T> set = new TreeSet<>(c);
    set.addAll(objs);
    return set;
  }

  /**
   * searches for exact match of class, then its super classes and interfaces
   */
  public static <T> T findObjectForClass(final Map<Class, T> map, final Class key)
  {
    // Depth first. The exact class is tried, then the whole superclass chain including the
    // interfaces of each superclass, and only then the key's own interfaces. A registration on a
    // superclass therefore wins over one on an interface the key declares directly.
    if (key == null)
      return null;

    final Object e = map.get(key);
    if (e != null)
      return (T) e;

    // check super classes
    final Object sup = findObjectForClass(map, key.getSuperclass());
    if (sup != null)
      return (T) sup;

    // check interfaces
    final Class[] interfaces = key.getInterfaces();
    for (final Class inter : interfaces) {
      final Object i = findObjectForClass(map, inter);
      if (i != null)
        return (T) i;
    }

    return null;
  }

  /**
   * Reports every match, from most to least specific along the superclass chain. An interface
   * reachable along several paths has its value reported once per path.
   */
  public static <T> void findObjectsForClass2(final Map<Class, T> map, final Class key, final Consumer<? super T> results)
  {
    if (key == null)
      return;

    // consider if this object itself is registered
    final T e = map.get(key);
    if (e != null)
      results.accept(e);

    // check super classes
    findObjectsForClass2(map, key.getSuperclass(), results);

    // check interfaces
    final Class[] interfaces = key.getInterfaces();
    for (final Class inter : interfaces) {
      findObjectsForClass2(map, inter, results);
    }
  }

  /**
   * Matches every registered class that key is assignable to, in the map's iteration order, with
   * no ranking by specificity.
   */
  public static <T> void findObjectsForClass(final Map<Class<?>, T> map, final Class<?> key, final Consumer<? super T> results)
  {
    // check all entries, if key is an instance of any, it's a match
    for (final Map.Entry<Class<?>, T> entry : map.entrySet()) {
      if (entry.getKey().isAssignableFrom(key)) {
        results.accept(entry.getValue());
      }
    }
  }

  /**
   * Searches for an exact match of the (array) class, then for array classes of
   * the same dimension over the super class and the interfaces of the root
   * component type. superclassFirst decides which of the two is searched first.
   */
  public static <T> T findObjectForArrayClass(final boolean superclassFirst, final Map<Class, T> map, final Class key)
  {
    // Recursion ends here. A root class with no superclass, such as Object, an interface or a
    // primitive, yields a null array class from getArrayClass.
    if (key == null)
      return null;

    // check if simple case where key is exactly registered
    final T e = map.get(key);
    if (e != null)
      return e;

    // String[][] gives root String and 2 dimensions. The search then tries Object[][], then arrays
    // of String's interfaces, always keeping the same dimension count.
    final Pair<Class, Integer> rootNdim = getComponentRoot(key); // for quick search comps

    // superclassFirst is passed down unchanged, so every level of the climb uses the same
    // preference.
    if (superclassFirst) {
      final T res = searchSuperArray(superclassFirst, map, rootNdim.v1, rootNdim.v2);
      if (res != null)
        return res;

      return searchInterfacesArray(superclassFirst, map, rootNdim.v1, rootNdim.v2);
    }
    else {
      final T res = searchInterfacesArray(superclassFirst, map, rootNdim.v1, rootNdim.v2);
      if (res != null)
        return res;

      return searchSuperArray(superclassFirst, map, rootNdim.v1, rootNdim.v2);
    }
  }

  private static <T> T searchSuperArray(final boolean superclassFirst, final Map<Class, T> map, final Class root, final int ndim)
  {
    // check super comp
    final Class compsuper = root.getSuperclass();
    // For ndim 0 this is just the superclass, so a non-array key degrades into a plain
    // class-hierarchy search.
    final Class superArr = getArrayClass(compsuper, ndim);
    return findObjectForArrayClass(superclassFirst, map, superArr);
  }

  private static <T> T searchInterfacesArray(final boolean superclassFirst, final Map<Class, T> map, final Class root, final int ndim)
  {
    // check interfaces
    final Class[] interfaces = root.getInterfaces();
    for (final Class inter : interfaces) {
      final Class interArr = getArrayClass(inter, ndim);
      final Object i = findObjectForArrayClass(superclassFirst, map, interArr);
      if (i != null)
        return (T) i;
    }

    return null;
  }

  /**
   * String[][] gives Object[][]. Object[] and int[] give null, because their roots have no
   * superclass.
   */
  public static Class getSuperArrayClass(Class arr)
  {
    int ndim = 0;
    for (; arr.isArray(); ndim++) {
      arr = arr.getComponentType();
    }

    arr = arr.getSuperclass();
    for (int i = 0; i < ndim; i++) {
      arr = getArrayClass(arr);
    }

    return arr;
  }

  public static Pair<Class, Integer> getComponentRoot(Class arr)
  {
    int ndim = 0;
    for (; arr.isArray(); ndim++) {
      arr = arr.getComponentType();
    }

    return new Pair<>(arr, ndim);
  }

  /**
   * @param processFunc is a callback that consumes the classtype of the array
   *          component (root, non array type) and the number of array dimensions in the
   *          original parameter
   */
  public static void processComponentRoot(Class arr, final BiConsumer<Class, Integer> processFunc)
  {
    int ndim = 0;
    for (; arr.isArray(); ndim++) {
      arr = arr.getComponentType();
    }

    processFunc.accept(arr, ndim);
  }

  /**
   * Gets an array type of n dimensions such that arr is the root component
   * type of the array.
   * 
   * @param arr the root component type of the array
   * @param ndim the number of dimensions of the array; must be >= 0
   */
  public static Class getArrayClass(Class arr, final int ndim)
  {
    for (int i = 0; i < ndim; i++) {
      arr = getArrayClass(arr);
    }

    return arr;
  }

  /**
   * Gets the one-dimensional array class whose component type is arr.
   * 
   * @param arr the component type of the array
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<? extends T[]> getArrayClass(final Class<T> arr)
  {
    if (arr == null)
      return null;
    else
      return (Class<? extends T[]>) Array.newInstance(arr, 0).getClass();
  }

  /**
   * The opposite direction from findObjectsForClass: it collects values whose registered class is
   * a subtype of key.
   */
  public static <T> Collection<T> findObjectsForLowerClass(final Map<Class, T> map, final Class key, final Collection<T> objs)
  {
    for (final Map.Entry<Class, T> entry : map.entrySet()) {
      if (key.isAssignableFrom(entry.getKey())) {
        objs.add(entry.getValue());
      }
    }
    return objs;
  }

  /**
   * clazz fixes the runtime component type of the result.
   */
  public static <T> T[] append(final Class<T> clazz, final T[] base, final T... append)
  {
    final T[] newarr = (T[]) Array.newInstance(clazz, base.length + append.length);
    int pos = 0;
    for (int i = 0; i < base.length; i++) {
      newarr[pos++] = base[i];
    }
    for (; pos < newarr.length; pos++) {
      newarr[pos] = append[pos - base.length];
    }

    return newarr;
  }

  /**
   * When either side is empty, the other array itself is returned rather than a copy.
   */
  public static int[] append(final int[] base, final int... append)
  {
    if (append.length == 0)
      return base;
    if (base.length == 0)
      return append;

    final int[] newarr = new int[base.length + append.length];
    int pos = 0;
    for (int i = 0; i < base.length; i++) {
      newarr[pos++] = base[i];
    }
    for (; pos < newarr.length; pos++) {
      newarr[pos] = append[pos - base.length];
    }

    return newarr;
  }

  /**
   * Default ranges for newRandomColor(). Blue is drawn from a higher band than red and green.
   */
  private static final float R[] = new float[] { 0.4f, 0.6f };
  private static final float G[] = new float[] { 0.4f, 0.6f };
  private static final float B[] = new float[] { 0.5f, 0.8f };
  /**
   * Shared by all the colour helpers. java.util.Random tolerates concurrent use.
   */
  private static final Random DEF_RAND = new Random();

  public static Color newRandomColor()
  {
    return newRandomColor(DEF_RAND, R[0], R[1], G[0], G[1], B[0], B[1]);
  }

  public static Color newRandomColor(final float rmin, final float rmax, final float gmin, final float gmax, final float bmin, final float bmax)
  {
    return newRandomColor(DEF_RAND, rmin, rmax, gmin, gmax, bmin, bmax);
  }

  public static Color newRandomColor(final Random rand, final float rmin, final float rmax, final float gmin, final float gmax, final float bmin, final float bmax)
  {
    return new Color(
        randomFloat(rand, rmin, rmax),
        randomFloat(rand, gmin, gmax),
        randomFloat(rand, bmin, bmax));
  }

  /**
   * Generates a light color with one of the RGB components fixed at a shade of
   * white. Primarily used for debugging.
   */
  public static Color newRandomLightColor()
  {
    // fail on the side of too white, because it makes the color wheel looks
    // more
    // "saturated", rather than too bright, because it makes it look
    // "desaturated"
    final float shadeOfWhite = 0.75f + randomFloat(DEF_RAND, 0, 0.2f);
    final float rand = randomFloat(DEF_RAND, 0, 1);
    final float min = 0.6f;
    final float max = 1f;
    // Picks which channel is pinned to the near-white shade, with chances of about 34%, 32% and
    // 34%.
    if (rand < 0.34)
      return newRandomColor(shadeOfWhite, shadeOfWhite, min, max, min, max);
    else if (rand < 0.66)
      return newRandomColor(min, max, shadeOfWhite, shadeOfWhite, min, max);
    else
      return newRandomColor(min, max, min, max, shadeOfWhite, shadeOfWhite);
  }

  /**
   * Generates a desaturated, oddly tinted color. Primarily used for debugging.
   */
  public static Color newRandomDesatColor()
  {
    final float greyVal = randomFloat(DEF_RAND, 0.4f, 0.7f); // fail in the
                                                             // direction of
                                                             // brighter grey to
                                                             // counteract human
                                                             // perceptual non
                                                             // linearity that
                                                             // essentially
                                                             // makes darker
                                                             // grays
                                                             // "more colored"
    // and added justification - we are trying to create a visual background,
    // but for that purpose darkish grey looks more
    // "tinted" and visually distracting than brightish grey
    final float perturb = 0.02f;
    final float redPert = randomFloat(DEF_RAND, -perturb, perturb);
    final float greenPert = randomFloat(DEF_RAND, -perturb, perturb);
    final float bluePert = randomFloat(DEF_RAND, -perturb, perturb);

    // The grey value is 0.4–0.7 and the perturbation is ±0.02, so each channel stays inside [0,1].
    // The float Color constructor would reject anything outside that range.
    return new Color(greyVal + redPert, greyVal + greenPert, greyVal + bluePert);
  }

  /**
   * Generates a bright, saturated color of random hue. Primarily used for
   * debugging.
   */
  public static Color newRandomSatColor()
  {
    final float hue = randomFloat(DEF_RAND, 0, 1);
    final float sat = randomFloat(DEF_RAND, 0.7f, 1);
    final float bright = randomFloat(DEF_RAND, 0.7f, 1);

    return Color.getHSBColor(hue, sat, bright);
  }

  /**
   * Generates a color that is relatively saturated and not too bright.
   * Primarily used for debugging.
   */
  public static Color newMidrangeColor()
  {

    // Hue is in degrees [0,360), as HSLtoRGB expects. After the green adjustment below, lightness
    // ends up in [0.5,0.7] for hues 50–208.
    final float h = randomFloat(DEF_RAND, 0, 360);
    final float s = randomFloat(DEF_RAND, 0.65f, 1f);
    float l = randomFloat(DEF_RAND, 0.65f, 0.85f);

    // red, blue, and green don't have equal subjective brightnesses at equal
    // saturation and lightness (people are more sensitive to green light).
    // Therefore, slightly darken colors around the green hues.
    if (h >= 50 && h <= 208) {
      l = l - 0.15f;
    }

    return HSLtoRGB(h, s, l);
  }

  public static Color HSLtoRGB(final float h, final float s, final float l)
  {
    final float C = (1 - Math.abs(2 * l - 1)) * s;
    final float hp = h / 60;
    // hp lies in [0,6) for hues in [0,360). x is the second-largest component. For h = 120, s = 1
    // and l = 0.5: C = 1, hp = 2, x = 0, which gives pure green (0,1,0).
    final float x = C * (1 - Math.abs(hp % 2 - 1));
    
    float r1, g1, b1;
    
    if(hp < 1) {
      r1 = C; g1 = x; b1 = 0;
    }
    else if(hp < 2) {
      r1 = x; g1 = C; b1 = 0;
    }
    else if(hp < 3) {
      r1 = 0; g1 = C; b1 = x;
    }
    else if(hp < 4) {
      r1 = 0; g1 = x; b1 = C;
    }
    else if(hp < 5) {
      r1 = x; g1 = 0; b1 = C;
    }
    else { // 6
      r1 = C; g1 = 0; b1 = x;
    }
    
    // m lifts all three channels to the requested lightness. For s and l in [0,1], each channel
    // stays within [0,1], as the float Color constructor requires.
    final float m = l - C / 2;
    return new Color(r1 + m, g1 + m, b1 + m);
  }

  /**
   * A hack - modifies the color by randomly perturbing its RGB components
   * slightly
   */
  public static Color generateRandomOffsetColor(final Color color, final float perturb, final long seed)
  {
    final Random rand = new Random(seed);
    // Four slots hold the three RGB components plus alpha. Alpha is copied through unchanged.
    final float[] comps = new float[4];
    color.getComponents(comps);

    final float hal = perturb * 0.5f;
    for (int i = 0; i < 3; // skip alpha
        i++) {
      // The clamp is needed because the float Color constructor throws when a component falls
      // outside [0,1]. The same seed always gives the same offset.
      comps[i] = (float) Util.clampT(comps[i] + randomFloat(rand, -hal, hal), 0.0f, 1.0f);
    }

    return new Color(comps[0], comps[1], comps[2], comps[3]);
  }

  /**
   * The result is uniform in [min, max). When min equals max, min is returned, which is how pinned
   * channels are produced.
   */
  private static float randomFloat(final Random rand, final float min, final float max)
  {
    return rand.nextFloat() * (max - min) + min;
  }

  /**
   * The tolerance sign convention for this group: le/ge accept a up to tol past b, while lt/gt
   * need a to be more than tol beyond b.
   */
  public static boolean le(final double a, final double b, final double tol)
  {
    return a - b <= tol;
  }

  public static boolean le0(final double a, final double tol)
  {
    return a <= tol;
  }

  public static boolean ge(final double a, final double b, final double tol)
  {
    return a - b >= -tol;
  }

  public static boolean ge0(final double a, final double tol)
  {
    return a >= -tol;
  }

  public static boolean lt(final double a, final double b, final double tol)
  {
    return a - b < -tol;
  }

  public static boolean lt0(final double a, final double tol)
  {
    return a < -tol;
  }

  public static boolean gt(final double a, final double b, final double tol)
  {
    return a - b > tol;
  }

  public static boolean gt0(final double a, final double tol)
  {
    return a > tol;
  }

  public static boolean eq(final double a, final double b, final double tol)
  {
    return Math.abs(a - b) <= tol;
  }

  public static boolean eq0(final double a, final double tol)
  {
    return Math.abs(a) <= tol;
  }

  /**
   * Relative equals comparison. Determines if a and b differ by at most
   * relTol times the larger of their magnitudes. So for relTol = 1, we return
   * true if they differ by at most 100% of the larger.
   */
  public static boolean releq(final double a, final double b, final double relTol)
  {
    // The tolerance scales with the larger magnitude. For a = 100, b = 95 and relTol 0.05: tol 5,
    // difference 5, result true. Two zeros compare equal.
    final double tol = Math.max(Math.abs(a), Math.abs(b)) * relTol;

    return Math.abs(a - b) <= tol;
  }

  /**
   * Similar to regular double comparison, but with the given tolerance
   */
  public static int compare(final double a, final double b, final double tol)
  {
    // Not transitive. With tol 1, 0 ~ 0.8 and 0.8 ~ 1.6, yet 0 < 1.6. Keep this in mind before
    // using it as a sort comparator.
    if (Math.abs(a - b) <= tol)
      return 0;
    else if (a > b)
      return 1;
    else
      return -1;
  }

  /**
   * Functionally similar to contains(), except with equals comparison instead
   * of reference comparison
   */
  public static <T> boolean containsEquiv(final T query, final T... defined)
  {
    // Every element of defined must be non-null, because equals is called on it. query may be
    // null.
    for (final T t : defined) {
      if (t.equals(query))
        return true;
    }
    return false;
  }

  public static <T> boolean contains(final T query, final T... defined)
  {
    for (final T t : defined) {
      // Reference identity only, so two equal but distinct strings do not match.
      if (t == query)
        return true;
    }
    return false;
  }

  /**
   * float in [0,1] to byte in [-128,127] which can be converted to a byte that
   * can be treated as an unsigned byte
   */
  public static byte toCCb(final float flt1)
  {
    // The float is narrowed to int and then to byte. 1.0 gives 255, stored as -1. 0.5 gives 127.
    // Inputs outside [0,1] wrap around.
    return (byte) (flt1 * 255);
  }

  /**
   * @param b (to be treated as inherently unsigned)<br>
   *          where -1 -> 255, -2 -> 254, -127 -> 129, -128 -> 128, 0 -> 0, 127
   *          -> 127
   * @return a value in [0,1]
   */
  public static float toCCf(final byte b)
  {
    // Masking undoes the sign, so -1 becomes 255 and then 1.0.
    return ((b & 0xff) / (float) 0xff);
  }

  public static long randomSeed(final Random rand)
  {
    // The arithmetic is done in double, so nothing overflows as a long. The result spans about the
    // whole long range, but with only double precision, so the low bits are coarse.
    return (long) (Long.MIN_VALUE + rand.nextDouble() * 2 * Long.MAX_VALUE);
  }

  public static List<Integer> toList(final int[] array)
  {
    if (array == null)
      return Collections.emptyList();

    return Arrays.stream(array).boxed().collect(Collectors.toList());
  }

  public static List<Double> toList(final double[] array)
  {
    if (array == null)
      return Collections.emptyList();

    return Arrays.stream(array).boxed().collect(Collectors.toList());
  }

  /**
   * An existing List is returned as is, not copied, so later changes to it show through. toSet and
   * toCollection behave the same way.
   */
  public static <T> List<? extends T> toList(final Iterable<? extends T> iter)
  {
    if (iter instanceof List<?>)
      return (List<? extends T>) iter;
    else
      return (List<? extends T>) toCollection(new ArrayList<T>(), iter);
  }

  /**
   * Copying into a HashSet drops duplicates.
   */
  public static <T> Set<? extends T> toSet(final Iterable<? extends T> iter)
  {
    if (iter instanceof Set<?>)
      return (Set<? extends T>) iter;
    else
      return (Set<? extends T>) toCollection(new HashSet<T>(), iter);
  }

  public static <T> Collection<? extends T> toCollection(final Iterable<? extends T> iter)
  {
    if (iter instanceof Collection<?>)
      return (Collection<? extends T>) iter;
    else
      return toCollection(new ArrayList(), iter);
  }

  private static <T> Collection<? extends T> toCollection(final Collection<T> dest, final Iterable<? extends T> iterator)
  {
    for (final T element : iterator) {
      dest.add(element);
    }
    return dest;
  }

  /**
   * alpha 0 gives from and alpha 1 gives to. Values outside [0,1] extrapolate. lerp(10, 20, 0.25)
   * = 12.5.
   */
  public static double lerp(final double from, final double to, final double alpha)
  {
    return from + (to - from) * alpha;
  }

  /**
   * Uses reflection to assign a field (possibly a final or private field) in
   * the given object, making it accessible for the duration of the assignment.
   */
  @Deprecated
  public static void assignFinalField(final Object obj, final String fieldName, final Object newVal) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
  {
    // Looks only at fields declared on the runtime class itself. An inherited field needs the
    // overload that takes a Class.
    assignFinalField(obj, (Class) obj.getClass(), fieldName, newVal);
  }

  public static <T> void assignFinalField(final T obj, final Class<? super T> c, final String fieldName, final Object newVal)
      throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
  {
    // getDeclaredField ignores superclasses. Reflection still refuses to write static final fields
    // even after setAccessible.
    final Field field = c.getDeclaredField(fieldName);
    final boolean accessibleBefore = field.isAccessible();
    field.setAccessible(true); // set writable even private,final,etc.

    field.set(obj, newVal);

    // if it was false, put back to false
    if (!accessibleBefore)
      field.setAccessible(false);
  }

  public static <T> IFilteredCollection<T> filter(final Collection<?> src, final Class<T> filterClazz)
  {
    return new TypeFilteredCollection(src, filterClazz);
  }

  public static <T> IFilteredCollection<T> filter(final Collection<? extends T> src, final Predicate<? super T> predicate)
  {
    return new FilteredCollection2(src, predicate);
  }

  public static <T> IFilteredCollection<T> filter(final Collection<?> src, final Class<T> filterClazz, final Predicate<? super T> predicate)
  {
    return new FilteredCollection(src, filterClazz, predicate);
  }

  /**
   * will search the entire chain, filter as deep as possible, and then wrap the
   * deepest with the current filter
   */
  public static <ResultT> Collection<ResultT> preFilter(Collection<?> src, final Class<ResultT> clazz, final Predicate<ResultT> additionalSet)
  {
    @SuppressWarnings("unchecked")
    Predicate<ResultT> set = (Predicate<ResultT>) Predicates.alwaysTrue();

    // Unwraps nested filtered views and ANDs their predicates. The innermost source is then
    // filtered once, instead of stacking wrappers.
    while (src instanceof IFilteredCollection) {
      set = Predicates.and(set, ((IFilteredCollection) src).getFilter());

      src = ((IFilteredCollection) src).getUnfiltered();
    }

    return filter(src, clazz, Predicates.and(additionalSet, set));
  }

  public static <InT, OutT> Collection<OutT> flatMap(final Collection<InT> src, final Function<? super InT, ? extends Iterable<? extends OutT>> mapper)
  {
    // Adapts a mapper that returns an Iterable to the iterator form that FlatMappedCollection
    // takes.
    return new FlatMappedCollection<>(src, in -> mapper.apply(in).iterator());
  }

  public static <InT, OutT> Collection<OutT> map(final Collection<InT> src, final Function<? super InT, OutT> mapper)
  {
    return new MappedCollection(src, mapper);
  }

  public static <InT, OutT> Set<OutT> map(final Set<InT> src, final Function<? super InT, OutT> mapper)
  {
    return (Set<OutT>) map((Collection) src, mapper);
  }

  public static <InT, OutT> Collection<OutT> map(
      final Collection<InT> src, final Function<? super InT, OutT> mapper, final Function<? super OutT, InT> unmapper, final Class<OutT> outTClass)
  {
    return new MappedCollection(src, mapper, unmapper, outTClass);
  }

  public static <InT, OutT> Set<OutT> map(
      final Set<InT> src, final Function<? super InT, OutT> mapper, final Function<? super OutT, InT> unmapper, final Class<OutT> outTClass)
  {
    return (Set<OutT>) map((Collection) src, mapper, unmapper, outTClass);
  }

  public static <InT, OutT> List<OutT> map(final List<InT> src, final Function<? super InT, OutT> mapper)
  {
    return new MappedList(src, mapper);
  }

  public static <InT, OutT> List<OutT> map(
      final List<InT> src, final Function<? super InT, OutT> mapper, final Function<? super OutT, InT> unmapper, final Class<OutT> outTClass)
  {
    return new MappedList(src, mapper, unmapper, outTClass);
  }

  /**
   * wraps an Iterator in a Java Stream (of undetermined length)
   * 
   */
  public static <T> Stream<T> iteratorToFiniteStream(final Iterator<T> iterator)
  {
    // The Iterable hands out the same iterator every time, so the stream can be consumed only
    // once.
    final Iterable<T> iterable = () -> iterator;
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  /**
   * wraps an Iterable in a Java Stream (of undetermined length)
   * 
   */
  public static <T> Stream<T> iteratorToFiniteStream(final Iterable<T> iterable)
  {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  public static <T> Stream<T> iteratorToInfiniteStream(final Iterator<T> iterator)
  {
    // next() is called without hasNext(). The iterator must never run out, and the caller must
    // bound the stream, for example with limit.
    return Stream.generate(iterator::next);
  }

  public static <T> Stream<T> toStream(final Enumeration<T> enumeration)
  {
    // An estimate of Long.MAX_VALUE marks the size as unknown.
    return StreamSupport.stream(
        new EnumerationSpliterator<>(Long.MAX_VALUE, EnumerationSpliterator.ORDERED, enumeration),
        false);
  }

  private static class EnumerationSpliterator<T> extends Spliterators.AbstractSpliterator<T>
  {
    private final Enumeration<T> enumeration;

    EnumerationSpliterator(final long est, final int additionalCharacteristics, final Enumeration<T> enumeration)
    {
      super(est, additionalCharacteristics);
      this.enumeration = enumeration;
    }

    @Override
    public boolean tryAdvance(final Consumer<? super T> action)
    {
      if (enumeration.hasMoreElements()) {
        action.accept(enumeration.nextElement());
        return true;
      }
      return false;
    }

    @Override
    public void forEachRemaining(final Consumer<? super T> action)
    {
      while (enumeration.hasMoreElements()) {
        action.accept(enumeration.nextElement());
      }
    }
  }

  /**
   * next() does not check the bound, so callers must test hasNext() first.
   */
  public static <T> Iterator<T> iterate(final T value, final int numCopies)
  {
    return new Iterator<T>()
    {
      private int index = 0;

      @Override
      public boolean hasNext()
      {
        return index < numCopies;
      }

      @Override
      public T next()
      {
        index++;
        return value;
      }
    };
  }

  public static <T> Iterator<T> infiniteIterator(final T value)
  {
    return new Iterator<T>()
    {

      @Override
      public boolean hasNext()
      {
        return true;
      }

      @Override
      public T next()
      {
        return value;
      }
    };
  }

  public static <T> Iterator<T> iterator(final T[] array)
  {
    return iterator(array, 0, array.length);
  }

  public static <T> Iterator<T> iterator(final T[] array, final int start, final int length)
  {
    final int end = start + length;
    assert (end <= array.length);
    return new Iterator<T>()
    {
      private int index = start;

      @Override
      public boolean hasNext()
      {
        return index < end;
      }

      @Override
      public T next()
      {
        return array[index++];
      }
    };
  }

  /**
   * (5, 3) gives [5,6,7].
   */
  public static int[] sequentialList(final int start, final int length)
  {
    final int end = start + length;
    final int[] buffer = new int[length];
    for (int i = start, j = 0; i < end; i++, j++) {
      buffer[j] = i;
    }
    return buffer;
  }

  /**
   * Copies front to back. Within one array, overlapping ranges keep their values only when
   * destStart ≤ sourceStart.
   */
  public static <T> void copyInto(final T[] dest, final T[] source, final int destStart, final int sourceStart, final int length) throws IndexOutOfBoundsException
  {
    if (length <= 0)
      return;
    for (int i = 0; i < length; i++) {
      dest[i + destStart] = source[i + sourceStart];
    }
  }

  /**
   * Elements are compared by reference. If the operator returns the same element for every entry,
   * no array is allocated and source itself is returned, so callers must not assume the result is
   * a fresh copy.
   */
  public static <ElemT> ElemT[] lazyTransform(final ElemT[] source, final Class<ElemT> clazz, final UnaryOperator<ElemT> operator)
  {
    ElemT[] result = null;
    for (int i = 0; i < source.length; i++) {
      final ElemT sourceElement = source[i];
      final ElemT resultElement = operator.apply(sourceElement);
      if (result == null) {
        if (sourceElement == resultElement)
          continue; // continue, only allocate result array on modification

        result = (ElemT[]) Array.newInstance(clazz, source.length);
        // On the first changed element, the unchanged prefix [0, i) is copied from source. Every
        // later index is written by the loop.
        copyInto(result, source, 0, 0, i);
      }
      result[i] = resultElement;
    }
    return result == null ? source : result;
  }

  public static boolean isSequential(final int[] array, final int start, final int length)
  {
    return getSequentialCount(array, start, length) == length;
  }

  /**
   * Length of the run of values that each go up by exactly 1 from start. For example, [4,5,6,9]
   * gives 3. A length below 2 is returned as is.
   */
  public static int getSequentialCount(final int[] array, final int start, final int length)
  {
    if (length < 2)
      return length;

    final int end = start + length;
    int prior = array[start];
    for (int i = start + 1; i < end; i++) {
      final int next = array[i];
      if (next != prior + 1)
        return i - start;
      prior = next;
    }
    return length;
  }

  /**
   * Counts only the leading run that satisfies the predicate, not every match. [1,2,7,3] with x <
   * 5 gives 2.
   */
  public static <T> int getMatchCount(final Collection<T> src, final Predicate<T> predicate)
  {
    int count = 0;
    for (final T element : src) {
      if (!predicate.test(element))
        return count;
      count++;
    }
    return count;
  }

  public static <T> boolean isUniform(final T[] elements)
  {
    return isUniform(elements, Objects::equals);
  }

  public static <T> boolean isUniform(final T[] elements, final BiPredicate<T, T> equivalence)
  {
    return getUniformCount(elements, 0, elements.length, equivalence) == elements.length;
  }

  public static <T> int getUniformCount(final T[] elements, final int start, final int length, final BiPredicate<T, T> equivalence)
  {
    if (length <= 1)
      return length;
    final T first = elements[start];
    final int end = start + length;
    // The loop starts at start itself, so the equivalence must hold for first against itself. If
    // it does not, the count is 0.
    for (int i = start; i < end; i++) {
      if (!equivalence.test(first, elements[i]))
        return i - start;
    }
    return length;
  }

  public static <T> int getUniformCount(final Collection<T> elements)
  {
    return getUniformCount(elements, Objects::equals);
  }

  public static <T> int getUniformCount(final Collection<T> elements, final BiPredicate<T, T> equivalence)
  {
    if (elements.isEmpty())
      return 0;
    final Iterator<T> iterator = elements.iterator();
    int count = 1;
    // count starts at 1 for the first element and goes up after each match. [a,a,b] gives 2, and
    // an empty collection gives 0.
    for (final T first = iterator.next(); iterator.hasNext(); count++) {
      if (!equivalence.test(first, iterator.next()))
        return count;
    }
    assert (count == elements.size());
    return count;
  }

  public static <T> boolean isUniform(final Collection<? extends T> elements)
  {
    return isUniform(elements, Objects::equals);
  }

  public static <T> boolean isUniform(final Collection<? extends T> elements, final BiPredicate<T, T> equivalence)
  {
    if (elements.isEmpty())
      return true;
    final Iterator<? extends T> iterator = elements.iterator();
    final T first = iterator.next();
    while (iterator.hasNext()) {
      if (!equivalence.test(first, iterator.next()))
        return false;
    }
    return true;
  }

  /**
   * With ==, any NaN makes an array of two or more non-uniform, and 0.0 counts as equal to -0.0.
   */
  public static boolean isUniform(final double... elements)
  {
    return isUniform(elements, (a, b) -> a == b);
  }

  public static boolean isUniform(final double[] elements, final BiDoublePredicate equivalence)
  {
    if (elements.length == 0)
      return true;
    final double first = elements[0];
    for (int i = 1; i < elements.length; i++) {
      if (!equivalence.test(first, elements[i]))
        return false;
    }
    return true;
  }

  public static boolean isUniform(final int... elements)
  {
    return isUniform(elements, (a, b) -> a == b);
  }

  public static boolean isUniform(final int[] elements, final BiIntPredicate equivalence)
  {
    if (elements.length == 0)
      return true;
    final int first = elements[0];
    for (int i = 1; i < elements.length; i++) {
      if (!equivalence.test(first, elements[i]))
        return false;
    }
    return true;
  }

  public static <T> Supplier<T> cached(final Supplier<T> inner)
  {
    return new CachedSupplier(inner);
  }

  public static <T extends Enum<T>> Pair<T, Integer> getMaxOccurrence(final Collection<T> values, final Class<T> clazz)
  {
    if (values.isEmpty())
      return null;

    // A null element makes EnumMap throw.
    final Map<T, Integer> map = new EnumMap<>(clazz);
    for (final T v : values) {
      map.merge(v, 1, Integer::sum);
    }

    // EnumMap iterates in ordinal order and max keeps the earlier entry on a tie, so ties go to
    // the lowest ordinal.
    final Map.Entry<T, Integer> maxEntry = map.entrySet().stream()
        .max((o1, o2) -> Integer.compare(o1.getValue(), o2.getValue())).get();

    return new Pair<>(maxEntry.getKey(), maxEntry.getValue());
  }

  public static <T> void reverse(final T[] elements)
  {
    reverse(elements, 0, elements.length);
  }

  public static <T> void reverse(final T[] elements, final int start, final int length)
  {
    assert (start + length <= elements.length);
    final int end = start + length;
    // back is the midpoint of [start, end). front walks up to it while k walks down from end - 1.
    // For start 2 and length 5, end is 7 and back is 4, so (2,6) and (3,5) are swapped and index 4
    // stays in place.
    for (int front = start, back = (start + end) >> 1, k = end - 1; front < back; front++, k--) {
      final T temp = elements[front];
      elements[front] = elements[k];
      elements[k] = temp;
    }
  }

  public static <ItemT, TraitT> void groupSequentialMatches(
      final List<ItemT> items, final Function<ItemT, TraitT> traitToMatch, final TriConsumer<List<ItemT>, Integer, TraitT> groupProcess)
  {
    groupSequentialMatches(items, traitToMatch, (match1, match2) -> Objects.equals(match1, match2), groupProcess);
  }

  public static <ItemT, TraitT> void groupSequentialMatches(
      final List<ItemT> items,
      final Function<ItemT, TraitT> traitToMatch,
      final BiPredicate<TraitT, TraitT> matchTarget,
      final TriConsumer<List<ItemT>, Integer, TraitT> groupProcess)
  {
    // Splits items into maximal runs that share a trait, each compared against the run's first
    // item rather than the previous one. A non-empty tail always yields a count of at least 1, so
    // i always advances.
    for (int i = 0; i < items.size();) {
      final int phraseLength = getUniformCount(
          map(items.subList(i, items.size()), traitToMatch),
          matchTarget);

      final TraitT trait = traitToMatch.apply(items.get(i));
      // groupProcess receives a subList view backed by items, along with the run's starting index.
      groupProcess.accept(items.subList(i, i + phraseLength), i, trait);

      i += phraseLength;
    }
  }

  /**
   * Stream.sorted is stable for this ordered stream, so ints that cmp ranks equal keep their
   * relative order.
   */
  public static void sort(final int[] array, final IntComparator cmp)
  {
    // assumes stable sort of integers!!
    System.arraycopy(
        Arrays.stream(array).boxed().sorted((c1, c2) -> cmp.compare(c1, c2)).mapToInt(x -> x).toArray(),
        0, array, 0,
        array.length);
  }

  public static void parallelSetAll(final float[] array, final IntToFloatFunction generator)
  {
    Objects.requireNonNull(generator);
    // generator is called concurrently from several threads and must tolerate that. Each index is
    // written exactly once.
    IntStream.range(0, array.length).parallel().forEach(i -> array[i] = generator.applyAsFloat(i));
  }

  public static float parallelGetMin(final float[] array, final float emptyVal)
  {
    // An empty array returns emptyVal.
    return (float) IntStream.range(0, array.length).parallel().mapToDouble(i -> array[i]).min().orElse(emptyVal);
  }

  public static double parallelGetMin(final double[] array, final double emptyVal)
  {
    return IntStream.range(0, array.length).parallel().mapToDouble(i -> array[i]).min().orElse(emptyVal);
  }

  public static float parallelGetMax(final float[] array, final float emptyVal)
  {
    return (float) IntStream.range(0, array.length).parallel().mapToDouble(i -> array[i]).max().orElse(emptyVal);
  }

  public static void main(final String[] args)
  {
    // 4e8 floats take about 1.6 GB of heap.
    final int numPts = 4 * (int) 1e8;
    final float[] large = new float[numPts];

    final Random rand = new Random(0);
    for (int i = 0; i < numPts; i++) {
      large[i] = rand.nextFloat();
    }

    final theTimer timer = new theTimer();
    float min = Float.MAX_VALUE;
    float max = -Float.MAX_VALUE;
    for (int i = 0; i < large.length; i++) {
      final float v = large[i];
      if (v < min)
        min = v;
      if (v > max)
        max = v;
    }
    System.out.println(timer.curr());
  }

  public static boolean startsWithIgnoreCase(final String str, final String match)
  {
    // Case is folded one char at a time with Character.toLowerCase. A null argument throws.
    if (str.length() < match.length())
      return false;

    for (int i = 0; i < match.length(); i++) {
      final char strChar = str.charAt(i);
      final char matchChar = match.charAt(i);
      if (Character.toLowerCase(strChar) != Character.toLowerCase(matchChar))
        return false;
    }
    return true;
  }

  /**
   * Fast path<br>
   * slow path does an O(n^2) equality query check; so if both are sets, a faster
   * hash/tree based method is used.
   */
  public static boolean setsEqual(final Collection<?> a, final Collection<?> b)
  {
    if (a == null)
      return b == null;
    if (b == null)
      return false;
    if (a instanceof Set && b instanceof Set)
      return a.equals(b);
    // This is the non-Set path. It checks counts and containment only, so [a,a,b] and [a,b,b]
    // compare equal.
    if (a.size() != b.size())
      return false;

    for (final Object obj : a) {
      if (!b.contains(obj))
        return false;
    }
    return true;
  }

  /**
   * end is exclusive.
   */
  public static void reverse(final List<?> list, final int start, final int end)
  {
    final int length = end - start;

    // Longer ranges of non-random-access lists are reversed with list iterators
    if (length < REVERSE_THRESHOLD || list instanceof RandomAccess) {
      for (int i = start, j = end - 1; i < j; i++, j--) {
        Collections.swap(list, i, j);
      }
    }
    else {
      // set replaces the element last returned by next or previous. The two iterators move toward
      // each other and stop at the middle.
      final ListIterator fwd = list.listIterator(start);
      final ListIterator rev = list.listIterator(end);
      for (int i = 0, mid = length >> 1; i < mid; i++) {
        final Object tmp = fwd.next();
        fwd.set(rev.previous());
        rev.set(tmp);
      }
    }
  }

  private static final int REVERSE_THRESHOLD = 18;

  /**
   * Reversing a ReversedList unwraps it instead of nesting a second view.
   */
  public static <T> List<T> reverse(final List<T> list)
  {
    if (list instanceof ReversedList)
      return ((ReversedList) list).getReversedList();
    else
      return new ReversedList<>(list);
  }

  /**
   * Empty flags always pass testAll and always fail testAny.
   */
  public static boolean testAll(final int mask, final int flags)
  {
    return (mask & flags) == flags;
  }

  public static boolean testAny(final int mask, final int flags)
  {
    return (mask & flags) != 0;
  }

  /**
   * Builds an EnumSet from the given options; no options gives an empty set.
   */
  public static <E extends Enum<E>> EnumSet<E> toSet(final Class<E> clazz, final E ... options)
  {
    // EnumSet.of needs at least one element and cannot learn the enum type from none, so the empty
    // case needs clazz. The default branch uses the varargs form.
    switch (options.length) {
      case 0:
        return EnumSet.noneOf(clazz);
      case 1:
        return EnumSet.of(options[0]);
      case 2:
        return EnumSet.of(options[0], options[1]);
      case 3:
        return EnumSet.of(options[0], options[1], options[2]);
      case 4:
        return EnumSet.of(options[0], options[1], options[2], options[3]);
      case 5:
        return EnumSet.of(options[0], options[1], options[2], options[3], options[4]);
      default:
        return EnumSet.of(options[0], Arrays.copyOfRange(options, 1, options.length));
    }
  }

  public static double getSystemDouble(final String key, final double defaultValue)
  {
    return getSystemProp(key, defaultValue, Double::parseDouble);
  }

  public static int getSystemInt(final String key, final int defaultValue)
  {
    return getSystemProp(key, defaultValue, Integer::parseInt);
  }

  public static long getSystemLong(final String key, final long defaultValue)
  {
    return getSystemProp(key, defaultValue, Long::parseLong);
  }

  public static char getSystemChar(final String key, final char defaultValue)
  {
    // An empty property value falls back to the default. A longer value uses its first character.
    return getSystemProp(key, defaultValue, str -> str.isEmpty() ? defaultValue : str.charAt(0));
  }

  public static boolean testSystemProp(final String key)
  {
    return System.getProperty(key) != null;
  }

  public static <T> T getSystemProp(final String key, final T defaultValue, final Function<String, T> parser)
  {
    final String stringValue = System.getProperty(key);
    if (stringValue != null) {
      // Any Throwable from the parser is logged and the default is returned instead.
      try {
        return parser.apply(stringValue);
      }
      catch (final Throwable t) {
        TeciLogging.logUnhandledException(t);
      }
    }
    return defaultValue;
  }

  /**
   * '*' matches any run of characters, including an empty one. '?' matches exactly one character.
   * The whole of str must be consumed.
   */
  public static boolean wildcardMatch(final String str, final String pattern, final boolean caseInsensitive)
  {
    return isMatch(str, 0, pattern, 0,
        caseInsensitive
            ? (a, b) -> Character.toLowerCase(a) == Character.toLowerCase(b)
            : (a, b) -> a == b);
  }

  @FunctionalInterface
  private static interface BiCharPredicate
  {
    boolean test(char a, char b);
  }

  /**
   * Greedy backtracking. A '*' first tries to absorb one more character of str, and only if that
   * fails is it dropped. Each '*' branches two ways, so many stars on a long string can recurse
   * heavily. '*' and '?' have no escape and never match as literals.
   */
  private static boolean isMatch(final String str, int i, final String matchPattern, int j, final BiCharPredicate equivalence)
  {

    while (j != matchPattern.length()) {
      // Once str is used up, only trailing '*' can still match, each standing for the empty
      // sequence. For example, "ab" against "ab**" matches.
      if (i == str.length()) {
        // through all of str; the rest of matchpattern must be only '*'
        for (int l = j; l < matchPattern.length(); l++) {
          if (matchPattern.charAt(l) != '*')
            return false;
        }

        return true;
      }

      if (matchPattern.charAt(j) == '*') {
        return isMatch(str, i + 1, matchPattern, j, equivalence) || isMatch(str, i, matchPattern, j + 1, equivalence);
      }
      else if (matchPattern.charAt(j) == '?' || equivalence.test(matchPattern.charAt(j), str.charAt(i))) {
        j++;
        i++;
      }
      else {
        return false;
      }
    }

    return (i == str.length()); // pattern consumed: match only if str is too
  }

  /**
   * Similar to getting the [-1] element of a python list
   */
  public static <T> Optional<T> getLast(final Collection<? extends T> collection)
  {
    if (collection.isEmpty())
      return Optional.empty();

    // A list whose last element is null makes Optional.of throw. In the generic branch, a null
    // last element gives an empty Optional.
    if (collection instanceof List<?>) {
      final List<T> list = (List<T>) collection;
      if (collection instanceof RandomAccess)
        return Optional.of(list.get(list.size() - 1));
      else
        return Optional.of(list.listIterator(list.size()).previous());
    }
    else if (collection instanceof Deque<?>) {
      final Deque<T> deque = (Deque<T>) collection;
      return Optional.of(deque.getLast());
    }
    else {
      T element = null;
      for (final Iterator<? extends T> it = collection.iterator(); it.hasNext();) {
        element = it.next();
      }
      return Optional.ofNullable(element);
    }
  }

  /**
   * Juggling algorithm to rotate array members in place
   * 
   * @param offset the (right) offset of each element... [2,4,6,8] w 1 becomes [8,2,4,6]
   */
  public static void rotate(final int[] array, final int offset)
  {
    final int length = array.length;
    if (length == 0)
      return;
    // Java's % keeps the sign of the dividend. An offset of -1 on length 4 gives -1, which the
    // next line turns into 3, a right rotation by 3.
    int normOffset = offset % length;
    if (normOffset < 0)
      normOffset += length;
    if (normOffset == 0)
      return;

    int placed = 0;
    // Juggling rotation. Each pass of this loop walks one cycle of indices spaced normOffset apart
    // until it returns to start. There are gcd(length, normOffset) such cycles, and they begin at
    // 0, 1, 2 and so on. For example, length 6 with offset 2 gives the cycles 0→2→4→0 and 1→3→5→1.
    // The loop ends once every element has been placed exactly once.
    for (int start = 0; placed != length; start++) {
      // write in start at right loc and carry -> then write that into correct
      // loc and carry -> while in first group, i.e. until loop back to start place
      int toPlace = array[start];
      int nextIndex = start;
      // The do-while writes into start last. That closes the cycle, because the value carried at
      // that point is the one that belongs at start.
      do { // while don't try to swap-place front element
        nextIndex = nextIndex + normOffset;
        if (nextIndex >= length)
          nextIndex -= length;

        final int tmp = array[nextIndex]; // save prior value that is it's correct location
        array[nextIndex] = toPlace; // place value in correct location
        toPlace = tmp; // previously placed value is now the one to place
        placed++;
      }
      while (nextIndex != start);
    }
  }

  public static <T> ListFromFunction<T> toList(final IntFunction<T> function, final int length)
  {
    return new ListFromFunction(function, length);
  }

  public static double parseDoubleRobust(final String str)
  {
    return parseDoubleRobust(str, new ParsePosition(0));
  }

  /**
   * Parses with Double.parseDouble, falling back to a locale number format:
   * German if the string contains a comma, English if it contains a period,
   * otherwise the default locale.
   */
  public static double parseDoubleRobust(final String str, final ParsePosition position)
  {
    try {
      // Double.parseDouble also accepts forms like "1e3", "NaN" and a trailing 'd'. On success the
      // position is moved to the end of the string.
      final double value = Double.parseDouble(str);
      position.setIndex(str.length());

      return value;
    }
    catch (final NumberFormatException ez) {

      NumberFormat format;

      // A comma selects German digits, where the comma is the decimal mark, so "3,5" gives 3.5.
      // Parsing stops at the first character that does not fit, and position records where.
      if (str.contains(",")) {
        format = NumberFormat.getInstance(Locale.GERMANY);
      }
      else if (str.contains(".")) {
        format = NumberFormat.getInstance(Locale.ENGLISH);
      }
      else {
        // use default
        format = NumberFormat.getInstance();
      }

      final Double result = format.parse(str, position).doubleValue();
      // An index of 0 means nothing was consumed. This assumes the caller started at position 0.
      if (position.getIndex() == 0)
        throw new RuntimeException(); // no match found

      return result;
    }
  }

  public static final Predicate<Field> PUBLIC_STATIC = f -> Modifier.isPublic(f.getModifiers()) && Modifier.isStatic(f.getModifiers());

  public static final Predicate<Field> PUBLIC_FINAL = f -> Modifier.isPublic(f.getModifiers()) && Modifier.isFinal(f.getModifiers());

  public static <T> List<T> getAllDeclaredPublicStaticMembers(final Class clazz, final Class<T> memberClazz)
  {
    return getAllDeclaredMembers(clazz, null, memberClazz, PUBLIC_STATIC);
  }

  /**
   * Only fields declared on clazz itself are scanned. The match is on the declared field type, not
   * on the runtime value. Pass null for obj when reading static fields.
   */
  public static <T> List<T> getAllDeclaredMembers(final Class clazz, final Object obj, final Class<T> memberClazz, final Predicate<Field> matcher)
  {
    final List<T> values = new ArrayList<>();
    for (final Field field : clazz.getDeclaredFields()) {
      // A failed read is printed, and asserts if enabled, and the field is skipped.
      if (memberClazz.isAssignableFrom(field.getType())
          && matcher.test(field)) {
        try {
          final boolean prevAccessMode = field.isAccessible();
          field.setAccessible(true);
          values.add((T) field.get(obj));
          field.setAccessible(prevAccessMode);
        }
        catch (final Throwable e) {
          assert (false);
          e.printStackTrace();
        }
      }
    }
    return values;
  }

  /**
   * Builds an EnumSet containing the given values.
   */
  public static <T extends Enum<T>> EnumSet<T> toEnumSet(final Class<T> clazz, final T ... objects)
  {
    final EnumSet<T> set = EnumSet.noneOf(clazz);
    for (final T obj : objects) {
      set.add(obj);
    }
    return set;
  }

  public static <T extends Enum<T>> EnumSet<T> filterEnum(final Class<T> clazz, final Predicate<? super T> predicate)
  {
    final EnumSet<T> set = EnumSet.noneOf(clazz);
    for (final T obj : EnumSet.allOf(clazz)) {
      if (predicate.test(obj))
        set.add(obj);
    }
    return set;
  }

  /**
   * Executes the consumer if val is not null
   */
  public static <T> void ifNotNull(final T val, final Consumer<T> action)
  {
    if (val != null)
      action.accept(val);
  }

  public static <T> Optional<T> cast(final Optional<?> optional, final Class<T> clazz)
  {
    return optional.filter(clazz::isInstance)
        .map(clazz::cast);
  }

  /**
   * Truncates the string to the given length in characters, appending elipses as needed<br>
   * For simplicity of implementation, a max limit of 3 long will simply trim the string to
   * the max length when it is exceeded
   */
  public static String truncate(final String str, final int maxLengthDesired)
  {
    // ("abcdefgh", 6) gives "abc...", exactly 6 long. A limit of 3 or less cuts with no ellipsis.
    // A negative limit throws.
    if (maxLengthDesired <= 3)
      return str.substring(0, Math.min(str.length(), maxLengthDesired));
    else if (str.length() > maxLengthDesired)
      return str.substring(0, maxLengthDesired - 3) + "...";
    else
      return str;
  }

  @SuppressWarnings("unchecked")
  public static void mapPutSubObject(final Map map, final String category, final String subLabel, final Object value)
  {
    // Each category holds a LinkedHashMap, so sub-labels keep their insertion order. A category
    // already holding a non-Map value makes the cast throw.
    if (map.get(category) == null) {
      map.put(category, new LinkedHashMap<String, Object>());
    }
    final Object sublabels = (Map<String, Object>) map.get(category);
    assert (sublabels instanceof Map);
    ((Map<String, Object>) sublabels).put(subLabel, value);

    map.put(category, sublabels);
  }

  /**
   * Converts a string to camel case<br>
   * Drops the delimiters '_', '-' and ' ', capitalizes the letter following a
   * delimiter and lowercases all other letters
   */
  public static String toCamelCase(final String str)
  {
    final ArrayList<Character> triggerCharacters = new ArrayList();
    triggerCharacters.add('_');
    triggerCharacters.add('-');
    triggerCharacters.add(' ');
    // "HTTP_server-id x" gives "httpServerIdX". Runs of delimiters act as one. A leading delimiter
    // capitalises the first letter.
    boolean makeLower = true;

    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      final char c = str.charAt(i);
      if (triggerCharacters.contains(c)) {
        makeLower = false;
      }
      else if (makeLower) {
        sb.append(Character.toLowerCase(c)); // lowercase characters not following a delimiter
      }
      else {
        sb.append(Character.toUpperCase(c));
        makeLower = true;
      }
    }
    return sb.toString();
  }

  /**
   * The parameter only fixes the type argument. The returned set is immutable.
   */
  public static <T> Set<T> emptySet(final T dummyParam)
  {
    return Collections.emptySet();
  }

  public static <T> Set<T> emptySet(final Class<T> dummyParam)
  {
    return Collections.emptySet();
  }

  public static <K, V> Map<K, V> emptyMap(final K dummy1, final V dummy2)
  {
    return Collections.emptyMap();
  }

  public static <K, V> Map<K, V> emptyMap(final Class<K> dummy1, final Class<V> dummy2)
  {
    return Collections.emptyMap();
  }

  public static <T> List<T> emptyList(final T dummyParam)
  {
    return Collections.emptyList();
  }

  public static <T> List<T> emptyList(final Class<T> dummyParam)
  {
    return Collections.emptyList();
  }

  /**
   * Grafts more type information onto an ill-equipped legacy Java class type<br>
   * Bigtime unchecked cast warning. Can be useful with Class<CastNativeType[]>.class
   * where it would be more correct to specify the component type of the array
   */
  public static <T> Class<T> makeGeneric(final Class legacyClazz, final T dummy)
  {
    // Unchecked. No runtime check ties legacyClazz to T.
    return legacyClazz;
  }

  /**
   * Threads are created on demand and reused. They are non-daemon and linger for up to 60 seconds
   * when idle, which can hold off JVM exit.
   */
  private static ExecutorService sharedThreadPool = Executors.newCachedThreadPool();

  public static Future<?> runAsync(final Runnable runner)
  {
    return sharedThreadPool.submit(runner);
  }
  
}
