/*
 * Pairs a serializable stored object with a Properties set describing it. The no-argument
 * constructor leaves both fields null, so getObject and getProperties can return null for such an
 * instance.
 */
package oracle.ias.scheduler.core.jobstore.genericjms;

import java.io.Serializable;
import java.util.Properties;

/**
 * Generic object holder.
 */

public class Item
  implements Serializable
{
  private Serializable m_storeItem       = null;
  private Properties   m_properties      = null;

  Item() {}

  Item(Serializable storeItem, 
                             Properties storeItemProperties) 
  {
    m_storeItem = storeItem;
    m_properties = storeItemProperties;
  }

  Properties getProperties() {
    return m_properties;
  }

  Serializable getObject() {
    return m_storeItem;
  }
}
