/*
 * Keeps a reference count per key. The first registration of a key stores the object and acquires
 * it if it is Disposable. Each later registration of that key only raises the count, and the
 * object passed in is ignored. Unregistering lowers the count and releases and removes the entry
 * at zero. dispose releases every stored entry once, whatever its count, and empties the map.
 */
package melvotra.scene3d;

import java.util.HashMap;
import java.util.Map;

import melvotra.util.Disposable;
import melvotra.util.DisposableObject;

/**
 * This class manages the reference number of an arbitrary object.
 * 
 */
public class IntermediateGraphicsXfer<K> extends DisposableObject{

  private final Map<K, InterGraphicsCounter> d_objRefMap = new HashMap<>();

  public void registerGraphics(K key, Object g){
    InterGraphicsCounter cntGraphics = d_objRefMap.get(key);
    if(cntGraphics == null){
      // If it is disposable, acquire it
      if(g instanceof Disposable){
        ((Disposable)g).acquire();
      }

      cntGraphics = new InterGraphicsCounter(g);
      d_objRefMap.put(key, cntGraphics);
    }
    else{
      cntGraphics.ref();
    }
  }

  public void unregisterGraphics(K key){
    InterGraphicsCounter cntGraphics = d_objRefMap.get(key);
    // Unknown or already removed keys are ignored.
    if(cntGraphics == null) return;

    cntGraphics.unref();
    if(cntGraphics.ref <= 0){
      // If it is disposable, release it
      if(cntGraphics.d_obj instanceof Disposable){
        ((Disposable)cntGraphics.d_obj).release();
      }

      d_objRefMap.remove(key);
    }
  }

  @Override
  public void dispose(){

    for(InterGraphicsCounter igc : d_objRefMap.values()){
      // If it is disposable, release it
      if(igc.d_obj instanceof Disposable){
        ((Disposable)igc.d_obj).release();
      }
    }

    d_objRefMap.clear();
  }

  static class InterGraphicsCounter{
    /**
     * Starts at 1 because the counter is created by the first registration.
     */
    public int ref = 1;
    public final Object d_obj;

    public InterGraphicsCounter(Object obj){
      d_obj = obj;
    }
    public void ref(){ref++;}
    public void unref(){ref--;}
  }
}
