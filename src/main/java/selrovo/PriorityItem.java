package selrovo;

/**
 * Carries an integer priority, with slot entries, an index and a ready flag that assignEntries
 * sets together. The constructor leaves these empty and may store a new three-element Attribute
 * array in Pool.
 */
class PriorityItem implements Comparable
{
  int priority;
  Slot head;
  Slot[] entries;
  boolean ready;
  int index;
  BlockLink handle;

  PriorityItem(int priority)
  {
    this.priority = priority;
    this.head = null;
    Attribute[] attributes = Pool.get();
    this.entries = null;
    this.ready = false;
    this.index = 0;
    this.handle = null;

    if (Attribute.isNotDebug())
      Pool.set(new Attribute[3]);
  }

  @Override
  public int compareTo(Object arg)
  {
    Attribute[] attributes = Pool.get();
    int result = arg instanceof PriorityItem ? 1 : 0;

    if (attributes == null)
    {
      return result;
    }

    if (result == 0)
    {
      return -1;
    }

    PriorityItem other = (PriorityItem) arg;
    return priority - other.priority;
  }

  void assignEntries(Slot[] entries, int index, boolean ready)
  {
    this.entries = entries;
    this.index = index;
    this.ready = ready;
  }
}
