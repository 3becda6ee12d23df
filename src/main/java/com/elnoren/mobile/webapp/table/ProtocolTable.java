/*
 * Declares a lookup of implementation classes by mapping tag, plus a suffix constant.
 */
package com.elnoren.mobile.webapp.table;

import java.util.HashMap;

public interface ProtocolTable {

    String IMPL_SUFFIX = "_Impl";

    HashMap<String, Class<?>> getImplClasses();

    Class<?> findImplClass(String mappingTag);

}
