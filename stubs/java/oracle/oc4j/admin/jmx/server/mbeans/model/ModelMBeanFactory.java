/* Stand-in for the application server's model MBean factory: builds a JDK RequiredModelMBean
   over a ModelMBeanProvider. */
package oracle.oc4j.admin.jmx.server.mbeans.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.Descriptor;
import javax.management.MBeanException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * Makes model MBeans whose attributes and operations are served by the provider's own methods.
 */
public class ModelMBeanFactory {

    // a cached value is never valid, so every read and call reaches the provider
    private static final String NO_CACHING = "-1";

    /**
     * Attribute "X" is read through getX (isX when it is an "is" attribute) and, if writable, set
     * through setX; these methods are added as operations unless the provider declares them.
     * @throws MBeanException if an accessor is missing or the model MBean cannot be built
     */
    public static ModelMBean getModelMBean(ModelMBeanProvider provider) throws MBeanException {
        Class type = provider.getClass();
        List operations = new ArrayList();
        List opNames = new ArrayList();
        for (Iterator i = items(provider.getModelMBeanOperationInfos()).iterator(); i.hasNext();) {
            ModelMBeanOperationInfo op = new ModelMBeanOperationInfo((ModelMBeanOperationInfo) i.next());
            op.setDescriptor(uncached(op.getDescriptor()));
            operations.add(op);
            opNames.add(op.getName());
        }
        List attributes = new ArrayList();
        for (Iterator i = items(provider.getModelMBeanAttributeInfos()).iterator(); i.hasNext();) {
            ModelMBeanAttributeInfo attr = (ModelMBeanAttributeInfo) i.next();
            Descriptor d = uncached(attr.getDescriptor());
            if (attr.isReadable()) {
                String getter = (attr.isIs() ? "is" : "get") + attr.getName();
                d.setField("getMethod", getter);
                addAccessor(operations, opNames, type, getter, new String[0], "getter");
            }
            if (attr.isWritable()) {
                String setter = "set" + attr.getName();
                d.setField("setMethod", setter);
                addAccessor(operations, opNames, type, setter, new String[] {attr.getType()}, "setter");
            }
            attributes.add(new ModelMBeanAttributeInfo(attr.getName(), attr.getType(),
                    attr.getDescription(), attr.isReadable(), attr.isWritable(), attr.isIs(), d));
        }
        ModelMBeanInfoSupport info = new ModelMBeanInfoSupport(type.getName(),
                provider.getDescription(),
                (ModelMBeanAttributeInfo[]) attributes.toArray(new ModelMBeanAttributeInfo[0]),
                (ModelMBeanConstructorInfo[]) items(provider.getModelMBeanConstructorInfos())
                        .toArray(new ModelMBeanConstructorInfo[0]),
                (ModelMBeanOperationInfo[]) operations.toArray(new ModelMBeanOperationInfo[0]),
                (ModelMBeanNotificationInfo[]) items(provider.getModelMBeanNotificationInfos())
                        .toArray(new ModelMBeanNotificationInfo[0]),
                provider.getDescriptor());
        RequiredModelMBean mbean = new RequiredModelMBean(info);
        try {
            mbean.setManagedResource(provider, "ObjectReference");
        } catch (MBeanException e) {
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e, "cannot manage " + type.getName());
        }
        provider.registerModelMBeanNotificationBroadcaster(mbean);
        return mbean;
    }

    /**
     * Adds the provider's public method of that name and parameter types as an operation.
     */
    private static void addAccessor(List operations, List opNames, Class type, String name,
                                    String[] signature, String role) throws MBeanException {
        if (opNames.contains(name)) {
            return;
        }
        Method[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name)
                    && Arrays.equals(typeNames(methods[i].getParameterTypes()), signature)) {
                ModelMBeanOperationInfo op = new ModelMBeanOperationInfo(name, methods[i]);
                Descriptor d = uncached(op.getDescriptor());
                d.setField("role", role);
                op.setDescriptor(d);
                operations.add(op);
                opNames.add(name);
                return;
            }
        }
        throw new MBeanException(new NoSuchMethodException(type.getName() + "." + name
                + Arrays.asList(signature)), "no accessor " + name);
    }

    private static String[] typeNames(Class[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getName();
        }
        return names;
    }

    private static Descriptor uncached(Descriptor d) {
        d.setField("currencyTimeLimit", NO_CACHING);
        return d;
    }

    private static Set items(Set infos) {
        return infos == null ? Collections.EMPTY_SET : infos;
    }
}
