// Stand-in for the host editor's interface WrappedComponent: a component that knows its wrapper.
package com.obdelio.xmledit.gadget;

public interface WrappedComponent {
    void setComponentWrapper(ComponentWrapper wrapper);

    ComponentWrapper getComponentWrapper();
}
