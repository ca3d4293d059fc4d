/*
 * Immutable menu entry pairing a label with an int image id, an expandable flag and a TYPE value,
 * all set once in the constructor.
 */
package com.welvivel.xivetv.VOs;

public class MenuItem {

  public enum TYPE {
    GRID,LIST,LAYOUT,LINK
  }

  private final String label;
  private final int imageId;
  private final boolean isExpandable;
  private final TYPE type;
  public MenuItem(String label, int id, boolean isExpandable, TYPE type) {
    this.label = label;
    this.imageId = id;
    this.isExpandable=isExpandable;
    this.type=type;
  }

  public String getLabel() {
    return this.label;
  }

  public int getImageId() {
    return imageId;
  }

  public boolean isExpandable(){
    return isExpandable;
  }

  public TYPE getType(){
    return type;
  }
}
