/*
 * Writes Windows file-extension associations from an Extension definition, resolving each
 * configured value through AltskuProperties before writing it through the HiveKeyRegistry.
 * Registration is split into two passes chosen by RegisterAction. BASIC creates the extension key,
 * its ProgID data and every action except the default one. DEFAULT writes the icon value and the
 * default action, and can optionally delete the current user's UserChoice key. The inner
 * ActionFilter and DefaultActionFinder use the same default-action rule, so between them the two
 * passes cover each action once.
 */
package com.ralnoro.tools.installs.extension;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.AltskuProperties;
import com.ralnoro.tools.installs.it.HiveKeyRegistry;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.schema.install.gen.Action;
import com.ralnoro.tools.installs.it.schema.install.gen.Extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExtensionRegistrar {

	/**
	 * ActionFilter throws ExtensionException when given neither of these values, such as null.
	 */
	public enum RegisterAction { 
		BASIC,   // register extension, but not default action
		DEFAULT  // register only default action
	};
	
	private static Logger log = Logger.getLogger( ExtensionRegistrar.class );

	private final HiveKeyRegistry registry;
	private final AltskuProperties props;

	/**
	 * All writes through the HiveKeyRegistry go to this hive; the UserChoice deletion instead
	 * calls WinRegAPI directly against HKEY_CURRENT_USER.
	 */
	private static int hive = WindowsRegistry.HKEY_CLASSES_ROOT;
	/**
	 * Value type for every write except EditFlags, which is written as REG_DWORD.
	 */
	private static int type = WindowsRegistry.REG_SZ;
	
	public ExtensionRegistrar( HiveKeyRegistry registry, AltskuProperties props ) {
		this.registry = registry;
		this.props = props;
	}
	
	/**
	 * Leaves the current user's UserChoice key in place.
	 */
	public boolean register( Extension extension, RegisterAction registerAction ) {
		return register( extension, registerAction, false );
	}
	
	/**
	 * Returns true without writing anything when the extension name or the resolved
	 * current-version key is empty. Otherwise the boolean reports only the last registry call
	 * assigned to result, because each call overwrites the outcome of the ones before it.
	 */
	public boolean register( Extension extension, RegisterAction registerAction, boolean deleteUserChoiceKey ) {
		boolean result = true;
		
		String extname = extension.getExtname();
		// Resolved once and used below as the ProgID key name; for example, a curverkey resolving
		// to "App.Doc.1" puts the description, icon and shell entries under App.Doc.1.
		String curver = props.resolve( extension.getCurverkey() );
		
		if( !validExtensionData( extname, curver ) )
			return true;
		
		// Writes the extension-key data: a default value naming the ProgID, an optional persistent
		// handler, a MIME mapping and a ShellNew entry.
		if( registerAction == RegisterAction.BASIC ) {
			result = registry.createKey( hive, extname );

			result = registry.setValue( hive, extname, "", curver, type );
			// isEnabled accepts only the value 1, so a persistenthandler of 0, 2 or null writes
			// nothing.
			if( isEnabled( extension.getPersistenthandler() ) )
				result = registry.setValue( hive, Utils.joinPath( extname, "PersistentHandler" ), "", "{5e941d80-bf96-11cd-b579-08002b30bfeb}", type );
	
			// Records the MIME type in both directions: as Content Type on the extension key, and
			// as an Extension value under MIME\Database\Content Type\<mimetype> pointing back to
			// the extension.
			if( !isEmpty( extension.getMimetype() ) ) {
				result = registry.setValue( hive, extname, "Content Type", extension.getMimetype(), type );
				result = registry.setValue( hive, Utils.joinPath( "MIME\\Database\\Content Type", extension.getMimetype() ), "Extension", extname, type );
			}
	
			// Creates the subkey named after the ProgID under the extension key; ShellNew is
			// nested beneath it.
			registry.createKey( hive, Utils.joinPath( extname, curver ) );
			
			// ShellNew is created at extension, ProgID, ShellNew and given an empty NullFile
			// value.
			if( isEnabled( extension.getShellnew() ) ) {
				String shellNewKey = Utils.joinPath( extname, curver, "ShellNew" );
				result = registry.createKey( hive, shellNewKey );
				result = registry.setValue( hive, shellNewKey, "NullFile", "", type );
			}
		}
		
		// don't create extension data if there is no root key
		if( !isEmpty( extension.getRootkey() ) ) {
			
			// Writes the ProgID data only in BASIC: the root key, its CurVer subkey pointing at
			// the ProgID, and the ProgID key with its description, flags, extension visibility,
			// NoOpen and CLSID.
			if( registerAction == RegisterAction.BASIC ) {
				result = registry.createKey( hive, extension.getRootkey() );

				String curVerKey = Utils.joinPath( extension.getRootkey(), "CurVer" );
				result = registry.createKey( hive, curVerKey );
				result = registry.setValue( hive, curVerKey, "", curver, type );
				
				result = registry.createKey( hive, curver );

				if( !isEmpty( extension.getDescription() ) )
					result = registry.setValue( hive, curver, "", extension.getDescription(), type );
				
				if( !isEmpty( extension.getEditflags() ) )
					result = registry.setValue( hive, curver, "EditFlags", extension.getEditflags(), WindowsRegistry.REG_DWORD );
				
				// A showext of 1 writes AlwaysShowExt and 0 writes NeverShowExt; any other number,
				// or null, writes neither.
				if( extension.getShowext() != null ) {
					if( extension.getShowext().compareTo( BigInteger.ONE ) == 0)
						result = registry.setValue( hive, curver, "AlwaysShowExt", "", type );
					else if( extension.getShowext().compareTo( BigInteger.ZERO ) == 0)
						result = registry.setValue( hive, curver, "NeverShowExt", "", type );
				}
				
				if( isEnabled( extension.getNoopen() ) )
					result = registry.setValue( hive, curver, "NoOpen", "", type );
				
				if( !isEmpty( extension.getClsid() ) )
					result = registry.setValue( hive, curver, "CLSID", extension.getClsid(), type );
			}
			
			// The icon needs both a file and a number. The key is created in both passes, but its
			// value, the resolved file joined to the number with a comma such as "app.exe,2", is
			// set only in DEFAULT.
			if( !isEmpty( extension.getIconfile() ) && extension.getIconnumber() != null ) {
				String defaultIconKey = Utils.joinPath( curver, "DefaultIcon" );
				result = registry.createKey( hive, defaultIconKey );
				
				if( registerAction == RegisterAction.DEFAULT )
					result = registry.setValue( hive, defaultIconKey, "", props.resolve( extension.getIconfile() ) + "," + extension.getIconnumber(), type );
			}
			
			// Without actions, no shell key, command key or UserChoice deletion is written. This
			// check also keeps the action list non-empty for DefaultActionFinder, which falls back
			// to the list's first element.
			if( !extension.getAction().isEmpty() ) {
				// Whenever defaultaction is set, the shell key's default value is written in both
				// passes.
				String shellKey = Utils.joinPath( curver, "shell" );
				result = registry.createKey( hive, shellKey );
	
				// set/use default action if there is one
				if( !isEmpty( extension.getDefaultaction() ) )
					result = registry.setValue( hive, shellKey, "", props.resolve( extension.getDefaultaction() ), type );

				ActionFilter filter = new ActionFilter( extension );
				// BASIC gets every action except the default one, and DEFAULT gets only the
				// default one. For example, with actions Open and Print and no explicit default,
				// BASIC writes Print and DEFAULT writes Open.
				List<Action> filteredActions = filter.byRegisterAction( registerAction );
				log.info( "Registering " + filteredActions.size() + " actions" );
				for( Action action : filteredActions ) { 
					// A skipped or failed action sets result to false without stopping the loop,
					// and a later successful action overwrites that false.
					result = registerAction( action, shellKey );
				}
				
				// UserChoice sits under HKEY_CURRENT_USER; removing it is tried
				// only in the DEFAULT pass and only if the key exists in either registry view.
				if( deleteUserChoiceKey && registerAction == RegisterAction.DEFAULT ) {
					String userChoiceKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\" + extension.getExtname() + "\\UserChoice"; 
					// Deletion needs the native WinRegAPI library; if it is not loaded, the key is
					// left alone and a warning naming the library is logged.
					if( !JNIUtils.libraryLoaded( JNIUtils.JNI_LIB_BASE, WinRegAPI.libNames ) ) {
						String missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
						log.warn( "Unable to remove user choice key " + userChoiceKey + " because the libarary " + missingLib + " could not be loaded" );
					} else if( WinRegAPI.isWindowsRegistryKey64( WindowsRegistry.HKEY_CURRENT_USER, userChoiceKey ) || WinRegAPI.isWindowsRegistryKey32( WindowsRegistry.HKEY_CURRENT_USER, userChoiceKey ) ) {
						if( WinRegAPI.DelRegKey( WindowsRegistry.HKEY_CURRENT_USER, userChoiceKey ) )
							log.info( "UserChoice key for user id " + System.getProperty("user.name") + " for the extension " + extension + " has been removed: " 
										+ "HKEY_CURRENT_USER\\" + userChoiceKey  );
						else
							log.warn( "UserChoice key for user id " + System.getProperty("user.name") + " for the extension " + extension + " failed to be removed: " 
										+ "HKEY_CURRENT_USER\\" + userChoiceKey  );
					}
				}

				// Ensures a command subkey exists under the default action in both passes. The
				// name is resolved the same way registerAction resolves action names, so this
				// matches the key that the DEFAULT pass fills in.
				String defaultActionName = new DefaultActionFinder().find( extension );
				if( !isEmpty( defaultActionName ) ) {
					String defaultCommandKey = Utils.joinPath( props.resolve( extension.getCurverkey() ), "shell", props.resolve(defaultActionName) );
					registry.createKey( hive, Utils.joinPath( defaultCommandKey, "command" ) );
				}
				
			}
		}
		
		return result;
	}
	
	/**
	 * Writes shell, name, command with the resolved command as its default value, plus optional
	 * menu text and ddeexec subkeys. It returns false without writing when the name or command is
	 * empty; otherwise it returns the outcome of the last registry call.
	 */
	private boolean registerAction( Action action, String shellKey ) {
		// Invalid name or command is logged and the action is not written.
		if( !validActionData( action.getName(), action.getCommand() ) ) {
			return false;
		}

		String resolvedName = props.resolve( action.getName() );
		log.info( "creating action: " + resolvedName + " for " + shellKey );

		String actionKey = Utils.joinPath( shellKey, resolvedName );
		boolean result = registry.createKey( hive, actionKey );
		
		if( !isEmpty( action.getMenu() ) )
			result = registry.setValue( hive, actionKey, "", props.resolve( action.getMenu() ), type );
		
		String commandKey = Utils.joinPath( actionKey, "command" );
		result = registry.createKey( hive, commandKey );
		result = registry.setValue( hive, commandKey, "", props.resolve( action.getCommand() ), type );
	
		
		// The ddeexec key holds the exec string. Its application, topic and ifexec subkeys are
		// each created only when that field is non-empty.
		if( action.getDde() != null ) {
			String ddeexecKey = Utils.joinPath( actionKey, "ddeexec" );
			result = registry.createKey( hive, ddeexecKey );
			// The DDE exec string is resolved like every other value.
			result = registry.setValue( hive, ddeexecKey, "", props.resolve( action.getDde().getExec() ), type );

			if( !isEmpty( action.getDde().getApp() ) ) {
				String ddeappKey = Utils.joinPath( ddeexecKey, "application" );
				result = registry.createKey( hive, ddeappKey );
				result = registry.setValue( hive, ddeappKey, "", props.resolve( action.getDde().getApp() ), type );
			}

			if( !isEmpty( action.getDde().getTopic() ) ) {
				String topicKey = Utils.joinPath( ddeexecKey, "topic" );
				result = registry.createKey( hive, topicKey );
				result = registry.setValue( hive, topicKey, "", props.resolve( action.getDde().getTopic() ), type );
			}

			if( !isEmpty( action.getDde().getIfexec() ) ) {
				String ifexecKey = Utils.joinPath( ddeexecKey, "ifexec" );
				result = registry.createKey( hive, ifexecKey );
				result = registry.setValue( hive, ifexecKey, "", props.resolve( action.getDde().getIfexec() ), type );
			}
		}

		return result;
	}
	
	/**
	 * Only null and "" count as empty; a whitespace-only string is treated as a value.
	 */
	private boolean isEmpty( String value ) {
		return value == null || "".equals( value );
	}
	
	/**
	 * Only exactly 1 enables a feature; null, 0 and every other number do not.
	 */
	private boolean isEnabled( BigInteger feature ) {
		BigInteger enabled = BigInteger.ONE;
		return feature != null && feature.compareTo( enabled ) == 0;
	}

	/**
	 * Checks the name first and stops at the first empty field, logging which one failed.
	 */
	protected boolean validExtensionData( String extname, String curVerKey ) {
		if( isEmpty( extname ) ) {
			log.warn( "invalid extension name: " + extname );
			return false;
		}
		if( isEmpty( curVerKey ) ) {
			log.warn( "invalid current version key: " + curVerKey );
			return false;
		}
		return true;
	}

	/**
	 * Applies the same check to an action: its name, then its command.
	 */
	protected boolean validActionData( String name, String command ) {
		if( isEmpty( name ) ) {
			log.warn( "invalid action name: " + name );
			return false;
		}
		if( isEmpty( command ) ) {
			log.warn( "invalid action command: " + command );
			return false;
		}
		return true;
	}
	
	/**
	 * Splits an extension's actions between the two passes by comparing each raw, unresolved
	 * action name with the default name, which is found once at construction.
	 */
	public class ActionFilter {
		private final Extension extension;
		private final String defaultActionName;
		
		public ActionFilter( Extension extension ) {
			this.extension = extension;
			this.defaultActionName = new DefaultActionFinder().find(extension);
		}
		
		/**
		 * Keeps the definition order of the actions.
		 */
		public List<Action> byRegisterAction( RegisterAction registerAction ) {
			List<Action> actions = new ArrayList<Action>();
			for( Action a : extension.getAction() ) {
				boolean matches;
				if( registerAction == RegisterAction.DEFAULT ) 
						matches = a.getName().equals( defaultActionName ); 
				else if( registerAction == RegisterAction.BASIC )
						matches = !a.getName().equals( defaultActionName );
				else
					throw new ExtensionException("unknown register action " + registerAction );
				
				if( matches ) 
					actions.add( a );
			}
			return actions;
		}
	}
		
	/**
	 * Picks the default action name. It uses the explicit defaultaction if set; otherwise the
	 * action whose resolved name is "Open"; otherwise the first action. The extension must have at
	 * least one action.
	 */
	private class DefaultActionFinder {
	
		public String find( Extension extension ) {	

			String explicitDefaultName = extension.getDefaultaction();

			String defaultName;
			if( !isEmpty( explicitDefaultName ) ) // default action name is explicitly defined in definition
				defaultName = explicitDefaultName;
			else {
				Action defaultAction = null;
				for( Action a : extension.getAction() ) {
					// There is no break, so if several actions resolve to "Open", the last one
					// wins.
					if( "Open".equals( props.resolve( a.getName() ) ) )
						defaultAction = a;
				}
				if( defaultAction == null )
					defaultAction = extension.getAction().get( 0 );
					
				// Returns the raw, unresolved name so it compares equal with Action.getName() in
				// ActionFilter; an explicit defaultaction is also returned unresolved.
				defaultName = defaultAction.getName();
			}
			
			return defaultName;
		}
	}

}
