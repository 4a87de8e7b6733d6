/*
 * Holds the shared base address that each request path is appended to.
 */
package com.kg.kgj.tool;

public class Contest {
	public static String URL="https://api.service.example/1_2/";
}
