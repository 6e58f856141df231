package com.ralbefen.common.sql;

import com.ralbefen.common.InetUtil.Address;

public class iClassesTest {

    /**
     * Instantiates a new iClassesTest.
     */
    public iClassesTest() {
    }
 
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) { 
        // Manual check that prints the full address built from a sample name. Any exception is
        // printed, not rethrown.
        try {
            String name = "홍길동"; 
            Address addr = new Address(name);
            System.out.println( addr.getFullAddress());
        } catch ( Exception ee ) {
            ee.printStackTrace();
        } 
    }

}
