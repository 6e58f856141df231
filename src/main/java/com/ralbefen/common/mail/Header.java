package com.ralbefen.common.mail;

/**
 * One header of a HeaderTable: its name as given and all of its values in order.
 */
public class Header
{
	String name;
	String[] value;

public Header(String name, String[] value)
{
	this.name = name;
	this.value = value;
}
public String getName()
{
	return name;
}
public String[] getValue()
{
	return value;
}

}
