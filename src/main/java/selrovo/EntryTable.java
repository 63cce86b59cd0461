/*
 * Base for tables that map dependency slots to order nodes by index; subclasses supply each node's
 * references and dependencies.
 */
package selrovo;

abstract class EntryTable {
    OrderNode[] entries;

    EntryTable( OrderNode[] entries ) {
        this.entries = entries;
    }

    OrderNode findEntry( Slot slot ) {
        return entries[((DependencyNode) slot).index];
    }
    
    abstract Slot[] getReferences( OrderNode node );
    abstract Slot[] getDependencies( OrderNode node );
}
