/*
 * Empty class with no fields or methods.
 */
package selrovo;

class Item {
}
