/*
 * A stand-alone DynamicMBean that exposes one read-only attribute, scheme. getAttribute returns
 * the record's value for "scheme" and throws AttributeNotFoundException for any other name.
 * getMBeanInfo advertises that single readable string attribute, while bulk reads return an empty
 * list and writes and invocations throw UnsupportedOperationException.
 */
package org.talleto.remote;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

/** A Tomcat connector as JMX shows it: its {@code scheme} attribute. */
public record Connector(String scheme) implements DynamicMBean {

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        if (!"scheme".equals(attribute)) {
            throw new AttributeNotFoundException(attribute);
        }
        return scheme;
    }

    @Override
    public void setAttribute(Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        // The bulk read returns an empty list even when "scheme" is requested, so the value can
        // only be read through getAttribute.
        return new AttributeList();
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        // The attribute is readable, not writable and not an "is" getter; the null arrays declare
        // no constructors, operations or notifications.
        return new MBeanInfo(Connector.class.getName(), "Tomcat connector", new MBeanAttributeInfo[]{
                new MBeanAttributeInfo("scheme", String.class.getName(), "scheme", true, false, false)},
                null, null, null);
    }
}
