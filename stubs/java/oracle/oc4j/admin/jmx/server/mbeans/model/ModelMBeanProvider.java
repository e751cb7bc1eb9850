/* Stand-in for the application server's model MBean provider: what a class supplies so that
   ModelMBeanFactory can build a model MBean over it. */
package oracle.oc4j.admin.jmx.server.mbeans.model;

import java.util.Set;

import javax.management.Descriptor;
import javax.management.modelmbean.ModelMBeanNotificationBroadcaster;

/**
 * Describes a managed object; the info sets may be null for none.
 */
public interface ModelMBeanProvider {

    /** @return the MBean description */
    String getDescription();

    /** @return the MBean descriptor, or null for the defaults */
    Descriptor getDescriptor();

    /** @return ModelMBeanAttributeInfo elements, or null */
    Set getModelMBeanAttributeInfos();

    /** @return ModelMBeanOperationInfo elements, or null */
    Set getModelMBeanOperationInfos();

    /** @return ModelMBeanConstructorInfo elements, or null */
    Set getModelMBeanConstructorInfos();

    /** @return ModelMBeanNotificationInfo elements, or null */
    Set getModelMBeanNotificationInfos();

    /** Hands over the model MBean, through which notifications can be sent. */
    void registerModelMBeanNotificationBroadcaster(ModelMBeanNotificationBroadcaster broadcaster);
}
