package oracle.ias.scheduler.core.jobstore.genericjms;

/**
 * A class used to hold an object and its ItemID.
 */
public class ItemInfo 
{

  private Item m_item     = null;
  private ItemID m_itemId = null;

  /**
   * Pairs a stored Item with the ItemID it was stored under.
   */
  ItemInfo(Item item, ItemID itemId)
  {
    m_item = item;
    m_itemId = itemId;
  }

  Item getItem()     { return m_item;   }
  ItemID getItemId() { return m_itemId; }

}
