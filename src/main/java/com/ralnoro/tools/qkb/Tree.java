/*
 * A generic node that holds one data value and a reference to its parent. It keeps no child links,
 * so the structure can only be walked upward from a node toward its root.
 */
package com.ralnoro.tools.qkb;

public class Tree<T>
{
  public Tree()
    {
    }
  
  public Tree(Tree<T> parent)
    {
      this();
      
      _parent = parent;
    }
  
  public Tree(T data)
    {
      this();
      
      _data = data;
    }
  
  public Tree(T data, Tree<T> parent)
    {
      this(parent);
      
      _data = data;
    }
  
  public Tree<T> getParent()
    {
      return _parent;
    }
  
  public void setParent(Tree<T> parent)
    {
      _parent = parent;
    }
  
  public T getData()
    {
      return _data;
    }
  
  public void setData(T data)
    {
      _data = data;
    }
  
  //
  // INSTANCE MEMBERS
  //
  
  private T             _data = null;
  private Tree<T>       _parent = null;
}
