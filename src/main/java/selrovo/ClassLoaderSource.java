/*
 * Supplies class loaders by asking each Loadable owner for its own.
 */
package selrovo;

final class ClassLoaderSource implements ClassLoaderProvider
{
  ClassLoaderSource()
  {
  }

  @Override
  public ClassLoader getClassLoader(Loadable owner)
  {
    return owner.getClassLoader();
  }
}
