package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FileExistTest.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="FileExistTest">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="exist"/>
 *     &lt;enumeration value="notexist"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "FileExistTest")
@XmlEnum
public enum FileExistTest {

	@XmlEnumValue("exist")
	EXIST("exist"),
	@XmlEnumValue("notexist")
	NOTEXIST("notexist");
	/**
	 * This is the XML text for each constant, as returned by value().
	 */
	private final String value;

	FileExistTest(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive, so "Exist" finds no constant. Such input, and null,
	 * throw IllegalArgumentException carrying the input.
	 */
	public static FileExistTest fromValue(String v) {
		for (FileExistTest c : FileExistTest.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
