/*
 * Expands ${...} symbols in a string for one alternate SKU, drawing every value from the
 * controller. resolve first points the controller at this SKU, then handles each symbol in turn.
 * PRODUCTHOME(a,b) asks the SAS controller for a product home, and other names are looked up as
 * SKU properties through getProperty. Unset names that contain one of several fixed home keys fall
 * back to the controller's product home map. A symbol that cannot be resolved raises an
 * InstallException, except in the fallback case described below.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.view.SSNResource;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class AltskuProperties
{
  private static Logger log = Logger.getLogger(AltskuProperties.class);

  private static SSNResource bundle = new SSNResource(AltskuProperties.class);
  private static SSNResource enBundle =
	  SSNResource.EnglishResource(AltskuProperties.class);
  
  /**
   * Supplies the properties and product homes; every lookup in this class goes through it.
   */
  final Controller controller;
  
  /**
   * Alternate SKU whose property scope resolve and getProperty use.
   */
  final String altsku;

  public AltskuProperties(Controller controller, String altsku) {
	  this.controller = controller;
	  this.altsku = altsku;
  }

  public String resolve(String value)
  {
	  // Replace each ${...} symbol with a product home or an alternate SKU property
	  restoreContext();
	  // Group 1 captures the text between ${ and }. For example, in "${PRODUCTHOME(x,y)}/bin" it
	  // is PRODUCTHOME(x,y), and the result is getProductHome("x","y") followed by /bin.
	  Pattern p = Pattern.compile("\\$\\{([^\\}]*)\\}");
	  Matcher m = p.matcher(value);
	  StringBuffer resolvedValue = new StringBuffer();
	  String symbolValue;
	  boolean symbolFound = false;
	  boolean resolvedProdHomeInfo = true;
		
	  while (m.find()) {
		  symbolFound = true;
		  symbolValue = m.group(1);		  
		  // Splits the NAME(args) form, and the args are then split on commas, so PRODUCTHOME(x,y)
		  // gives two parameters and PRODUCTHOME(x) gives one.
		  Pattern methodPattern = Pattern.compile("([^(]+)\\(([^)]+)\\)");
		  Matcher methodMatcher = methodPattern.matcher(symbolValue);
		  if (methodMatcher.matches()) {
			  String methodName = methodMatcher.group(1);
			  String methodParams = methodMatcher.group(2);
			  String[] params = methodParams.split(",");
			  if (methodName.equals("PRODUCTHOME")) {
			  // Throws only when there are not exactly two parameters and the whole symbol is also
			  // unset as a property; with not exactly two parameters and a set property, the
			  // property value is used.
			  if (params.length != 2 && getProperty(symbolValue) == null) {
				  throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
						  bundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
						  enBundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
						  null);
			  } else if (params.length != 2) {
				  // Backslashes are doubled and $ is escaped so that appendReplacement inserts the
				  // value literally; for example, C:\SAS\$1 stays as it is instead of being read
				  // as a group reference.
				  m.appendReplacement(resolvedValue,
						  getProperty(symbolValue).replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
			  } else {
				  String productHome = controller.getSASController().getProductHome(params[0], params[1]);
				  if (productHome == null) {
					  throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
							  bundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
							  enBundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
							  null);
				  } else {
					  m.appendReplacement(resolvedValue,
							  productHome.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
				  }		  
				  }
		  } }
		  else {
		  // A set property wins, and only unset names go through the fixed home-key fallback
		  // below.
		  if (getProperty(symbolValue) == null) {
					  String[] homePrefixes ={"platfmltypes", "mgmtconsole", "databuilder", "eguide", "msofficeint", "eguide_wx6"};	
					  for (String t : homePrefixes) {
						  try{
							  // Matching is by substring, so each prefix whose Home key occurs in
							  // the symbol is tried against the controller's product home map.
							  if (symbolValue.contains(t + "Home")) {
								  String home = controller.getProductHomeInfo().get( t + "Home");
								  if (home != null) {
									  m.appendReplacement(resolvedValue,
											  home.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
								  }else{
									  resolvedProdHomeInfo = false;
									  log.info("Unable to resolve ${" + t+ "Home} in " + value);
								  }
							  }else {
								  log.info( "symbolValue does NOT contain " + t + "Home");
							  }
						  }catch (Exception e){
							  log.info("Unable to resolve ${" + t + "Home} in " + value);
						  }
					  }
					  // An unresolved home throws unless the controller's 12ByteCode property
					  // equals itrmeg, ignoring case. A symbol that gets no appendReplacement
					  // stays verbatim in the output, because the next append copies from the last
					  // append position.
					  if (resolvedProdHomeInfo == false && ! controller.getProperty("12ByteCode").equalsIgnoreCase("itrmeg")) {
						  throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
								  bundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
								  enBundle.messageString("InstallationTask.PropertyNotSet", getClass().getName(), symbolValue),
								  null);
					  }
				  } 
				  else {
					  m.appendReplacement(resolvedValue,
							  getProperty(m.group(1)).replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
			  } }
	  }
	  // Without any symbol, the input is returned unchanged.
	  if (symbolFound)
		  m.appendTail(resolvedValue);
	  else
		  resolvedValue.append(value);

	  return resolvedValue.toString();
  }

  public String getProperty(String key)
  {
	  return controller.getProperty(altsku, key);
  }

  /**
   * Sets the controller's SKU list to just this SKU and makes it current, so that lookups during
   * resolve run in this SKU's context.
   */
  private void restoreContext()
  {
	  Vector<String> altskus = new Vector<String>();
	  altskus.add(altsku);
	  controller.setAltSkus(altskus);
	  controller.setAltSku(altsku);
  }
}
