package com.ralnoro.tools.maint.mit;

import com.ralnoro.util.SasPasswordString;

public class PasswordEncoder
{
  public static void main(String[] args)
  throws Exception
  {
    // expects exactly one argument: the password to encode
    if (args.length != 1) System.exit(1);
    String encryptedPassword = SasPasswordString.encode(args[0]);
    System.out.println(encryptedPassword);
    System.exit(0);
  }
}
