// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
    String JCO_ASHOST = "jco.client.ashost";
    String JCO_SYSNR = "jco.client.sysnr";
    String JCO_CLIENT = "jco.client.client";
    String JCO_USER = "jco.client.user";
    String JCO_PASSWD = "jco.client.passwd";
    String JCO_LANG = "jco.client.lang";
    String JCO_MSHOST = "jco.client.mshost";
    String JCO_MSSERV = "jco.client.msserv";
    String JCO_R3NAME = "jco.client.r3name";
    String JCO_GROUP = "jco.client.group";
    String JCO_GWHOST = "jco.client.gwhost";
    String JCO_GWSERV = "jco.client.gwserv";
    String JCO_SAPROUTER = "jco.client.saprouter";
    String JCO_MYSAPSSO2 = "jco.client.mysapsso2";
    String JCO_GETSSO2 = "jco.client.getsso2";
    String JCO_X509CERT = "jco.client.x509cert";
    String JCO_SNC_MODE = "jco.client.snc_mode";
    String JCO_SNC_QOP = "jco.client.snc_qop";
    String JCO_SNC_MYNAME = "jco.client.snc_myname";
    String JCO_SNC_PARTNERNAME = "jco.client.snc_partnername";
    String JCO_SNC_LIBRARY = "jco.client.snc_lib";

    Properties getDestinationProperties(String destinationName);
}
