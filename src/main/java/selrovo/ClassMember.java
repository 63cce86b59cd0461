package selrovo;

public class ClassMember
{
  public Module owner;
  public MemberDescriptor info;
  public int flags;

  public ClassMember(Module owner, MemberDescriptor info, int flags)
  {
    this.owner = owner;
    this.info = info;
    this.flags = flags;
  }

  public boolean isPublicStatic()
  {
    String marker = Marker.current();
    int accessFlags = this.info.getFlags();
    // Only bit 8 is tested. With a marker set, the result stays 8, whose low bit is 0, so this
    // returns false.
    int result = accessFlags & 8;
    // The static bit is only reported while no marker is set.
    if (marker == null)
    {
      result = result != 0 ? 1 : 0;
    }

    return (result & 1) != 0;
  }
}
