/* ConcatenateCmacrosTask: copies a product's compiled macros (catalog SASMACR in the product's
   folder) into the SASMACR catalog of SASHELP, so they are found without a product autocall path.
   SYSPARM: <libname>,<folder of the product's compiled macros>,<SASHELP folder> */
%let lib  = %scan(%superq(sysparm), 1, %str(,));
%let dir  = %scan(%superq(sysparm), 2, %str(,));
%let help = %scan(%superq(sysparm), 3, %str(,));

libname &lib "&dir" access=readonly;
libname cmhelp "&help";

proc catalog catalog=&lib..sasmacr;
  copy out=cmhelp.sasmacr;
run;
quit;

libname &lib clear;
libname cmhelp clear;
