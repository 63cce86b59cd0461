package selrovo;

/**
 * Singly linked list cell holding an Item and the following cell.
 */
final class ListNode2
{
  ListNode2 next;
  Item value;
  
  ListNode2(Item value, ListNode2 next)
  {
    this.next = next;
    this.value = value;
  }
}
