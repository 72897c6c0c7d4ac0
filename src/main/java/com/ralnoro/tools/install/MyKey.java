/*
 * Keeps a tree of named keys, each holding name/value pairs, and loads and saves it as text.
 * Headers look like "[a/b]" and carry a key's full path; value lines look like "name"="value".
 * Paths with '/' are walked one level per segment through BasicFindKey, which can create the
 * missing levels. Child and pair arrays grow by hand, and counts track the used slots.
 */
package com.ralnoro.tools.install;

import java.io.IOException;

public class MyKey extends com.installshield.wizard.WizardAction
{
	MyKey myParent;
	String myName;
	MyKey[] myChildren;
	MyPair[] myPairs;
	/**
	 * myNumChildren counts the used slots of myChildren and myMaxChildren is its length; the pair
	 * fields follow the same rule.
	 */
	int myNumChildren;
	int myMaxChildren;
	int myNumPairs;
	int myMaxPairs;
	/**
	 * An initial size of 0 means the first child or pair added allocates kIncrementArraySize
	 * slots.
	 */
	static final int kInitialArraySize = 0;
	static final int kIncrementArraySize = 10;

	static String ITRfilename()
	{
		String result = null;
		
		if ( System.getProperty("os.name").startsWith("Windows") )
			result = "C:\\Program Files\\SAS\\Install\\ITR.dat";
		else
			result = "/opt/SAS/Install/ITR.dat";
		
		return result;
	}
	
	static String DetermineRoot(String strRoot)
	{
		// A null root, or one of zero or one characters, becomes "HKEY_LOCAL_MACHINE".
		if ( strRoot==null || strRoot.length()<=1 )
		{
			strRoot = "HKEY_LOCAL_MACHINE";
		}
		
		return strRoot;
	}

	MyKey(String n, MyKey newParent)
	{
		myName = n;
		myParent = newParent;

		myMaxChildren = kInitialArraySize;
		myNumChildren = 0;
		myChildren = new MyKey[myMaxChildren];
		
		myMaxPairs = kInitialArraySize;
		myNumPairs = 0;
		myPairs = new MyPair[myMaxPairs];
	}

	/**
	 * An IOException, including a missing file, is swallowed and leaves the tree as it was.
	 */
	void ReadFromFile(String filename)
	{
		try
		{
			MyReader in = new MyReader(filename);
			
			try
			{
				ReadFromFile(in);
			}
			finally
			{
				in.Close();
			}
		}
		catch (IOException e) 
		{
		}
	}

	/**
	 * False when the file could not be written, so the caller does not report the change as saved.
	 */
	boolean WriteToFile(String filename)
	{
		try
		{
			MyWriter out = new MyWriter(filename);
			
			try
			{
				WriteToFile(out);
			}
			finally
			{
				out.Close();
			}
		}
		catch (IOException e) 
		{
			return false;
		}
		return true;
	}

	/**
	 * FindOrCreateKey either finds or adds a key, so this returns true for any name.
	 */
	boolean CreateKey(String keyName)
	{
		return (FindOrCreateKey(keyName) != null);
	}

	boolean DeleteKey(String keyName)
	{
		boolean result = false;
		
		MyKey oldKey = FindKey(keyName);
		if ( oldKey != null )
		{
			// FindKey only returns descendants of this key, so myParent is set here.
			result = oldKey.myParent.BasicDeleteKey(oldKey);
		}
		
		return result;
	}

	boolean DeleteValue(String keyName, String valueName)
	{
		boolean result = false;
		
		MyKey thekey = FindKey(keyName);
		if ( thekey != null )
		{
			result = thekey.BasicDeletePair(valueName);
		}
		
		return result;
	}
	
	String GetKeyValue(String keyName, String valueName)
	{
		String result = null;
		
		MyKey thekey = FindKey(keyName);
		if ( thekey != null )
		{
			MyPair thepair = thekey.FindPair(valueName);
			if ( thepair != null )
			{
				result = thepair.right;
			}
		}
		
		return result;
	}

	boolean KeyExist(String keyName)
	{
		return ( FindKey(keyName) != null );
	}

	String QueryKey(String keyName, int index)
	{ 
		return null;
	}

	/**
	 * Creates the key and the pair as needed, and SetValue always succeeds, so this returns true.
	 */
	boolean SetKeyValue(String keyName, String valueName, String value)
	{
		boolean result = false;
		
		MyKey thekey = FindOrCreateKey(keyName);
		MyPair thepair = thekey.FindOrCreatePair(valueName);
		result = thepair.SetValue(value);
		
		return result;
	}

	private void ReadFromFile(MyReader in)
			throws IOException
	{
		String line = null;
		String currentKey = null;
		
		while ( (line = in.GetLine()) != null )
		{
			int len = line.length();
			
			if ( len < 1 )
				continue;
			// Example: "[a/b]" sets currentKey to "a/b". The last character is dropped without
			// checking that it is ']', and len > 2 requires at least one character between the
			// brackets.
			if ( line.charAt(0) == '[' )
			{
				if ( len > 2 )
				{
					currentKey = line.substring(1, len-1);
					CreateKey(currentKey);
				}
			}
			else if ( currentKey != null && 
					line.charAt(0) == '\"' && line.charAt(len-1) == '\"' )
			{
				int middleQuote, secondMiddleQuote;
				middleQuote = line.indexOf('\"', 1);
				secondMiddleQuote = line.indexOf('\"', middleQuote+1);
				
				// Example: the line "name"="value" has length 14, with quotes at 5 and 7, so the
				// name is substring(1,5) "name" and the value is substring(8,13) "value". Value
				// lines before the first header are skipped because currentKey is still null.
				if ( middleQuote > 0 && secondMiddleQuote > middleQuote )
				{
					SetKeyValue(currentKey, 
							  line.substring(1, middleQuote), 
							  line.substring(secondMiddleQuote+1,len-1));
				}
			}
		}
	}

	private void WriteToFile(MyWriter out)
			throws IOException
	{
		int i;
		
		// Writes this key's pairs, a blank line, and then each child as a full-path header
		// followed by its own subtree, depth first, so each header can be read back by CreateKey.
		for ( i=0; i < myNumPairs; i++ )
		{
			out.out("\"" + myPairs[i].left + "\"");
			out.out("=");
			out.out("\"" + myPairs[i].right + "\"");
			out.outln();
		}
		out.outln();
		
		for ( i=0; i < myNumChildren; i++ )
		{
			out.out("[");
			myChildren[i].WriteKeyName(out);
			out.outln("]");
			myChildren[i].WriteToFile(out);
		}
	}

	/**
	 * Writes the ancestors first, joined by '/'. It returns whether any name was written, so a
	 * null-named key adds neither text nor a leading slash. Example: root(null), then a, then b
	 * writes "a/b".
	 */
	private boolean WriteKeyName(MyWriter out)
		throws IOException
	{
		boolean result = false;
		
		if ( myParent!=null )
		{
			if ( myParent.WriteKeyName(out) )
			{
				out.out("/");
			}
		}
		
		if ( myName != null )
		{
			out.out(myName);
			result = true;
		}
		
		return result;
	}

	private MyKey FindOrCreateKey(String keyName)
	{
		return BasicFindKey(keyName, true);
	}

	private MyKey FindKey(String keyName)
	{
		return BasicFindKey(keyName, false);
	}

	private MyPair FindOrCreatePair(String pairName)
	{
		return BasicFindPair(pairName, true);
	}

	private MyPair FindPair(String pairName)
	{
		return BasicFindPair(pairName, false);
	}

	private MyKey BasicFindKey(String keyName, boolean createIfNotThere)
	{
		MyKey result = null;
		int indexOfSlash;
		String nameBeforeSlash, nameAfterSlash, tempStr;
		int i;
		
		// When not creating and this key has no children, this returns null without parsing the
		// name.
		if ( createIfNotThere || myNumChildren > 0 )
		{
			nameBeforeSlash = keyName;
			nameAfterSlash = null;
			// Splits at the first '/'. For example, "a/b/c" matches child "a" by exact,
			// case-sensitive name and recurses with "b/c".
			indexOfSlash = keyName.indexOf('/');
			if ( indexOfSlash >= 0 )
			{
				nameBeforeSlash = keyName.substring(0, indexOfSlash);
				nameAfterSlash = keyName.substring(indexOfSlash+1);
			}
		
			for ( i=0; i < myNumChildren; i++ )
			{
				tempStr = myChildren[i].myName;
				if ( tempStr.equals(nameBeforeSlash) )
				{
					if ( nameAfterSlash == null )
					{
						result = myChildren[i];
					}
					else
					{
						result = myChildren[i].BasicFindKey(nameAfterSlash,
								createIfNotThere);
					}
					break;
				}
			}
			
			if ( result==null && createIfNotThere )
			{
				result = BasicAddKey(nameBeforeSlash, nameAfterSlash);
			}
		}		
		
		return result;
	}

	private MyKey BasicAddKey(String firstName, String restOfName)
	{
		MyKey result;
		
		if ( myNumChildren >= myMaxChildren )
		{
			int i;
			myMaxChildren += kIncrementArraySize;
			MyKey[] tempArray = new MyKey[myMaxChildren];
			for ( i=0; i < myNumChildren; i++ )
			{
				tempArray[i] = myChildren[i];
			}
			myChildren = tempArray;
		}
		result = new MyKey(firstName, this);
		myChildren[myNumChildren++] = result;
		if ( restOfName != null )
			result = result.BasicFindKey(restOfName, true);
		
		return result;
	}
	
	private boolean BasicDeleteKey(MyKey theKey)
	{
		boolean result = false;
		int i;
		
		for ( i=0; i < myNumChildren; i++ )
		{
			if ( myChildren[i] == theKey )
			{
				// Shifts the later entries left, keeping the order of the remaining children.
				for ( int j=i+1; j < myNumChildren; j++ )
				{	
					myChildren[j-1] = myChildren[j];
				}
				--myNumChildren;
				result = true;
				break;
			}
		}
		
		return result;
	}

	private MyPair BasicFindPair(String pairName, boolean createIfNotThere)
	{
		MyPair result = null;
		int i;
		
		for ( i=0; i < myNumPairs; i++ )
		{
			if ( myPairs[i].left.equals(pairName) )
			{
				result = myPairs[i];
				break;
			}
		}
		
		if ( result==null && createIfNotThere )
		{
			// A newly created pair starts with an empty value; pairs are only added after a lookup
			// fails, so names stay unique within a key.
			result = BasicAddPair(pairName, "");
		}

		return result;
	}

	private MyPair BasicAddPair(String leftName, String rightName)
	{
		MyPair result = new MyPair(leftName, rightName);
		
		if ( myNumPairs >= myMaxPairs )
		{
			int i;
			myMaxPairs += kIncrementArraySize;
			MyPair[] tempArray = new MyPair[myMaxPairs];
			for ( i=0; i < myNumPairs; i++ )
			{
				tempArray[i] = myPairs[i];
			}
			myPairs = tempArray;
		}
		myPairs[myNumPairs++] = result;
		
		return result;
	}

	private boolean BasicDeletePair(String pairName)
	{
		boolean result = false;
		int i, j;
		
		for ( i=0; i < myNumPairs; i++ )
		{
			if ( myPairs[i].left.equals(pairName) )
			{
				for ( j=i+1; j < myNumPairs; j++ )
				{	
					myPairs[j-1] = myPairs[j];
				}
				--myNumPairs;
				result = true;
				break;
			}
		}		

		return result;
	}

}
