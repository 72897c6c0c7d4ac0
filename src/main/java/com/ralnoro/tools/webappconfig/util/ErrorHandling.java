/*
 * Turns message keys into finished text. The bundle named after this class is loaded once, and
 * every public method hands a fixed key and its own arguments to format, which looks up the
 * pattern and runs MessageFormat over it. The methods differ only in their key and in how many
 * arguments they pass, from none to four. The text depends only on the key and those arguments, so
 * a null task gives the same result. Nothing here logs or throws on purpose; callers log or throw
 * the returned string themselves.
 */
package com.ralnoro.tools.webappconfig.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.tools.ant.Task;

/**
 * Builds the messages that the web-app configuration tasks log or throw. Each generateXxx method
 * returns one sentence from the ErrorHandling.properties table (key Xxx), filled with its
 * arguments after the calling task.
 */
public final class ErrorHandling {

	/**
	 * getBundle runs during class initialisation, using the default locale at that moment. If no
	 * bundle of this base name is on the classpath, it throws MissingResourceException, which
	 * surfaces as ExceptionInInitializerError on first use and leaves every method of the class
	 * unusable. A locale variant such as ErrorHandling_de.properties is preferred over the base
	 * file when the default locale matches. Changing the default locale later does not reload
	 * MESSAGES.
	 */
	private static final ResourceBundle MESSAGES = ResourceBundle
			.getBundle("com.ralnoro.tools.webappconfig.util.ErrorHandling");

	/**
	 * Only static members; the private constructor keeps the class from being instantiated.
	 */
	private ErrorHandling() {
	}

	/**
	 * Looks up the pattern and fills {n} with args[n]. An unknown key throws
	 * MissingResourceException from getString instead of giving a default text. With a pattern
	 * such as "Cannot open {0}." and args {"a.txt"}, the result is "Cannot open a.txt.". A null
	 * argument prints as "null". A placeholder with no matching argument, such as {1} when only
	 * one argument is passed, stays in the text as "{1}". Arguments beyond the highest placeholder
	 * are ignored.
	 */
	private static String format(String key, Object... args) {
		// The static MessageFormat.format builds and parses a new formatter on each call, so calls
		// and threads share no formatter state. Inside a pattern, a single quote opens a quoted
		// section: a lone apostrophe is dropped ("can't" becomes "cant"), and braces between
		// quotes are not placeholders. A literal apostrophe must therefore be written as two
		// quotes in the properties file.
		return MessageFormat.format(MESSAGES.getString(key), args);
	}

	/**
	 * In the two-argument methods, a0 always fills {0} and a1 always fills {1}, whatever order the
	 * placeholders take in the pattern. A translation can therefore reorder them without any code
	 * change.
	 */
	public static String generateAccountDocpartFragmentAuthDomain(Task task, Object a0, Object a1) {
		return format("AccountDocpartFragmentAuthDomain", a0, a1);
	}

	public static String generateAccountDocpartFragmentLogin(Task task, Object a0, Object a1) {
		return format("AccountDocpartFragmentLogin", a0, a1);
	}

	public static String generateAccountDocpartLoginList(Task task, Object a0, Object a1) {
		return format("AccountDocpartLoginList", a0, a1);
	}

	/**
	 * With no arguments, the pattern is still parsed by MessageFormat, so the quoting rules apply
	 * to these keys too, and any placeholder in the pattern is left as written.
	 */
	public static String generateAccountLoginListSummary(Task task) {
		return format("AccountLoginListSummary");
	}

	/**
	 * Three arguments fill {0} to {2}. A Number argument under a plain placeholder is formatted
	 * with the default locale's grouping, so 1234 appears as "1,234" in an English locale. Passing
	 * String.valueOf(n) keeps the digits plain.
	 */
	public static String generateAdminAccountSummary(Task task, Object a0, Object a1, Object a2) {
		return format("AdminAccountSummary", a0, a1, a2);
	}

	/**
	 * One-argument methods fill only {0}. Any object other than a Number or Date is inserted
	 * through its toString.
	 */
	public static String generateAdminUserNotInMetadata(Task task, Object a0) {
		return format("AdminUserNotInMetadata", a0);
	}

	public static String generateAdminUserNotUnrestricted(Task task, Object a0) {
		return format("AdminUserNotUnrestricted", a0);
	}

	public static String generateAssignedClientConnection(Task task, Object a0, Object a1) {
		return format("AssignedClientConnection", a0, a1);
	}

	/**
	 * If a port is passed as an Integer rather than a String, 8080 comes out as "8,080" under an
	 * English locale, because of the Number grouping rule.
	 */
	public static String generateAssignedConnectionPort(Task task, Object a0, Object a1) {
		return format("AssignedConnectionPort", a0, a1);
	}

	public static String generateAssignedGroupMember(Task task, Object a0, Object a1) {
		return format("AssignedGroupMember", a0, a1);
	}

	public static String generateAssignedLbTransformation(Task task, Object a0, Object a1) {
		return format("AssignedLbTransformation", a0, a1);
	}

	public static String generateAssignedServerHost(Task task, Object a0, Object a1) {
		return format("AssignedServerHost", a0, a1);
	}

	public static String generateAssignedServerPort(Task task, Object a0, Object a1) {
		return format("AssignedServerPort", a0, a1);
	}

	public static String generateBackupRestoreCleanUp(Task task) {
		return format("BackupRestoreCleanUp");
	}

	public static String generateCandidatePersonError(Task task, Object a0, Object a1) {
		return format("CandidatePersonError", a0, a1);
	}

	public static String generateCannotAccessPropertiesErrorMessage(Task task) {
		return format("CannotAccessPropertiesErrorMessage");
	}

	/**
	 * Passing an exception as an argument inserts its toString, which is the class name, then ": "
	 * and the message when the message is not null.
	 */
	public static String generateCannotAccessSASMetadataServerErrorMessage(Task task, Object a0, Object a1) {
		return format("CannotAccessSASMetadataServerErrorMessage", a0, a1);
	}

	public static String generateCannotAccessVJRErrorMessage(Task task) {
		return format("CannotAccessVJRErrorMessage");
	}

	public static String generateCannotConnectToSASMetadataServerErrorMessage(Task task, Object a0, Object a1) {
		return format("CannotConnectToSASMetadataServerErrorMessage", a0, a1);
	}

	/**
	 * A Date argument under a plain placeholder is written with the locale's short date and short
	 * time styles, not through its toString.
	 */
	public static String generateCannotDeleteFileErrorMessage(Task task, Object a0) {
		return format("CannotDeleteFileErrorMessage", a0);
	}

	public static String generateCannotExpandPropertyErrorMessage(Task task, Object a0) {
		return format("CannotExpandPropertyErrorMessage", a0);
	}

	public static String generateCannotFindContentInVJRErrorMessage(Task task) {
		return format("CannotFindContentInVJRErrorMessage");
	}

	public static String generateCannotFindRepositoryErrorMessage(Task task, Object a0) {
		return format("CannotFindRepositoryErrorMessage", a0);
	}

	public static String generateCannotFindSASMasterConfigurationErrorMessage(Task task, Object a0) {
		return format("CannotFindSASMasterConfigurationErrorMessage", a0);
	}

	public static String generateCannotGetListOfAvailableRepositoriesErrorMessage(Task task) {
		return format("CannotGetListOfAvailableRepositoriesErrorMessage");
	}

	/**
	 * CommonUtils.ensureDirectoryExists passes a File here. MessageFormat inserts it through
	 * toString, which is the path exactly as it was given to the File constructor, relative or
	 * absolute.
	 */
	public static String generateCannotOpenFileErrorMessage(Task task, Object a0) {
		return format("CannotOpenFileErrorMessage", a0);
	}

	public static String generateCannotProcessExpansionErrorMessage(Task task, Object a0) {
		return format("CannotProcessExpansionErrorMessage", a0);
	}

	/**
	 * Differs from the key above by one letter, and each key needs its own entry in the properties
	 * file. Passing a key that has no entry fails only when this method is called.
	 */
	public static String generateCannotProcessExpansionsErrorMessage(Task task, Object a0) {
		return format("CannotProcessExpansionsErrorMessage", a0);
	}

	public static String generateCannotReadFileErrorMessage(Task task, Object a0) {
		return format("CannotReadFileErrorMessage", a0);
	}

	public static String generateCannotRenameFileErrorMessage(Task task, Object a0, Object a1) {
		return format("CannotRenameFileErrorMessage", a0, a1);
	}

	public static String generateCannotReusePropertySourceListId(Task task, Object a0) {
		return format("CannotReusePropertySourceListId", a0);
	}

	public static String generateCannotWriteToFileErrorMessage(Task task, Object a0) {
		return format("CannotWriteToFileErrorMessage", a0);
	}

	public static String generateCleanupServerDefinitions(Task task) {
		return format("CleanupServerDefinitions");
	}

	public static String generateClientConnectionWarning(Task task, Object a0, Object a1) {
		return format("ClientConnectionWarning", a0, a1);
	}

	public static String generateConnectionPortWarning(Task task, Object a0, Object a1) {
		return format("ConnectionPortWarning", a0, a1);
	}

	public static String generateDemoAccountSummary(Task task, Object a0, Object a1, Object a2) {
		return format("DemoAccountSummary", a0, a1, a2);
	}

	public static String generateDuplicateLoginError(Task task, Object a0, Object a1) {
		return format("DuplicateLoginError", a0, a1);
	}

	public static String generateDuplicateMemberWarning(Task task, Object a0, Object a1) {
		return format("DuplicateMemberWarning", a0, a1);
	}

	public static String generateExecutingRuntimeProcessInfoMessage(Task task, Object a0) {
		return format("ExecutingRuntimeProcessInfoMessage", a0);
	}

	public static String generateExistingGroupMember(Task task, Object a0, Object a1) {
		return format("ExistingGroupMember", a0, a1);
	}

	public static String generateFileNotFoundMessage(Task task, Object a0) {
		return format("FileNotFoundMessage", a0);
	}

	public static String generateGenericErrorMessage(Task task) {
		return format("GenericErrorMessage");
	}

	public static String generateGetRepositoriesErrorMessage(Task task) {
		return format("GetRepositoriesErrorMessage");
	}

	public static String generateGroupMemberAssignment(Task task) {
		return format("GroupMemberAssignment");
	}

	public static String generateGroupMemberWarning(Task task, Object a0, Object a1) {
		return format("GroupMemberWarning", a0, a1);
	}

	/**
	 * Passing e.getMessage() rather than e can insert the word "null", because many exceptions
	 * carry no message.
	 */
	public static String generateIOExceptionErrorMessage(Task task, Object a0) {
		return format("IOExceptionErrorMessage", a0);
	}

	public static String generateIOMServerConnectionErrorMessage(Task task) {
		return format("IOMServerConnectionErrorMessage");
	}

	/**
	 * For a pattern to show a brace as text, the brace must be quoted as '{'. An unquoted,
	 * unmatched brace makes format throw IllegalArgumentException at call time.
	 */
	public static String generateImbalancedDelimitersErrorMessage(Task task, Object a0, Object a1) {
		return format("ImbalancedDelimitersErrorMessage", a0, a1);
	}

	public static String generateInternalAccountCreatedInformation(Task task, Object a0) {
		return format("InternalAccountCreatedInformation", a0);
	}

	public static String generateInternalAccountDeletedInformation(Task task, Object a0) {
		return format("InternalAccountDeletedInformation", a0);
	}

	public static String generateInternalAccountErrorMessage(Task task) {
		return format("InternalAccountErrorMessage");
	}

	/**
	 * Both slots are filled positionally. Swapping a0 and a1 at a call site swaps them in the text
	 * with no check here.
	 */
	public static String generateInternalAccountExceptionMessage(Task task, Object a0, Object a1) {
		return format("InternalAccountExceptionMessage", a0, a1);
	}

	public static String generateInternalAccountGenErrMessage(Task task, Object a0, Object a1) {
		return format("InternalAccountGenErrMessage", a0, a1);
	}

	public static String generateInternalAccountInfoMessage(Task task) {
		return format("InternalAccountInfoMessage");
	}

	public static String generateInternalAccountInformationRetrievedMessage(Task task, Object a0) {
		return format("InternalAccountInformationRetrievedMessage", a0);
	}

	public static String generateInternalAccountInformationUpdatedMessage(Task task, Object a0) {
		return format("InternalAccountInformationUpdatedMessage", a0);
	}

	public static String generateInternalAccountLockoutOverrideMessage(Task task, Object a0) {
		return format("InternalAccountLockoutOverrideMessage", a0);
	}

	public static String generateInternalAccountPasswordOverrideMessage(Task task, Object a0) {
		return format("InternalAccountPasswordOverrideMessage", a0);
	}

	public static String generateInternalAccountWarningMessage(Task task) {
		return format("InternalAccountWarningMessage");
	}

	public static String generateLbTransformationWarning(Task task, Object a0, Object a1) {
		return format("LbTransformationWarning", a0, a1);
	}

	public static String generateLogicalServerWarning(Task task, Object a0) {
		return format("LogicalServerWarning", a0);
	}

	public static String generateLoginAddedError(Task task, Object a0, Object a1) {
		return format("LoginAddedError", a0, a1);
	}

	public static String generateLoginAddedInformation(Task task, Object a0, Object a1) {
		return format("LoginAddedInformation", a0, a1);
	}

	public static String generateLoginDeletedError(Task task, Object a0, Object a1) {
		return format("LoginDeletedError", a0, a1);
	}

	public static String generateLoginDeletedInformation(Task task, Object a0, Object a1) {
		return format("LoginDeletedInformation", a0, a1);
	}

	public static String generateLoginUpdatedError(Task task, Object a0, Object a1) {
		return format("LoginUpdatedError", a0, a1);
	}

	public static String generateLoginUpdatedInformation(Task task, Object a0, Object a1) {
		return format("LoginUpdatedInformation", a0, a1);
	}

	/**
	 * If the pattern leaves out {2}, the third argument is dropped without error. If the pattern
	 * uses an index above {2}, that index stays in the text literally.
	 */
	public static String generateMetadataObjectDeleted(Task task, Object a0, Object a1, Object a2) {
		return format("MetadataObjectDeleted", a0, a1, a2);
	}

	public static String generateMetadataServerCloseConnectionInfoMessage(Task task) {
		return format("MetadataServerCloseConnectionInfoMessage");
	}

	public static String generateMetadataServerConnectionErrorMessage(Task task) {
		return format("MetadataServerConnectionErrorMessage");
	}

	/**
	 * When a placeholder carries a format type, such as {2,number,#}, the matching argument must
	 * be a Number or Date as that type requires, or format throws IllegalArgumentException.
	 * {2,number,#} prints 8080 without grouping.
	 */
	public static String generateMetadataServerConnectionInfoMessage(Task task, Object a0, Object a1, Object a2) {
		return format("MetadataServerConnectionInfoMessage", a0, a1, a2);
	}

	public static String generateMetadataServerMigrationErrorMessage(Task task) {
		return format("MetadataServerMigrationErrorMessage");
	}

	public static String generateMetadataServerMigrationInfoMessage(Task task) {
		return format("MetadataServerMigrationInfoMessage");
	}

	public static String generateMetadataServerMigrationWarningMessage(Task task) {
		return format("MetadataServerMigrationWarningMessage");
	}

	public static String generateMetadataServerVersionInfoMessage(Task task, Object a0) {
		return format("MetadataServerVersionInfoMessage", a0);
	}

	public static String generateMetadataServerWorkspaceErrorMessage(Task task) {
		return format("MetadataServerWorkspaceErrorMessage");
	}

	public static String generateMetadataServerWorkspaceInfoMessage(Task task) {
		return format("MetadataServerWorkspaceInfoMessage");
	}

	public static String generateMigrateLogicalServer(Task task) {
		return format("MigrateLogicalServer");
	}

	public static String generateMigrateServerDefinition(Task task) {
		return format("MigrateServerDefinition");
	}

	public static String generateMigrationExceptionDisclaimer(Task task) {
		return format("MigrationExceptionDisclaimer");
	}

	public static String generateMigrationGenericException(Task task) {
		return format("MigrationGenericException");
	}

	public static String generateMigrationMdException(Task task) {
		return format("MigrationMdException");
	}

	public static String generateMigrationQueryException(Task task) {
		return format("MigrationQueryException");
	}

	public static String generateMigrationRemoteException(Task task) {
		return format("MigrationRemoteException");
	}

	public static String generateMisconfiguredPropertySourceReferenceErrorMessage(Task task) {
		return format("MisconfiguredPropertySourceReferenceErrorMessage");
	}

	/**
	 * The argument is inserted exactly as given, with its case and spaces kept. That differs from
	 * TaskImpl, which looks up attribute names in lower case.
	 */
	public static String generateMissingParameterErrorMessage(Task task, Object a0) {
		return format("MissingParameterErrorMessage", a0);
	}

	public static String generateMissingPropertiesErrorMessage(Task task, Object a0) {
		return format("MissingPropertiesErrorMessage", a0);
	}

	public static String generateMultipleConfigurationPropertyGroupsDetectedErrorMessage(Task task) {
		return format("MultipleConfigurationPropertyGroupsDetectedErrorMessage");
	}

	public static String generateMultiplePersonError(Task task, Object a0) {
		return format("MultiplePersonError", a0);
	}

	public static String generateOMRServerConnectionErrorMessage(Task task) {
		return format("OMRServerConnectionErrorMessage");
	}

	public static String generateOrphanContextWarning(Task task, Object a0, Object a1, Object a2) {
		return format("OrphanContextWarning", a0, a1, a2);
	}

	/**
	 * Four arguments fill {0} to {3}, the most that any method here passes.
	 */
	public static String generateParentObjectChanged(Task task, Object a0, Object a1, Object a2, Object a3) {
		return format("ParentObjectChanged", a0, a1, a2, a3);
	}

	public static String generatePasswordListingItem(Task task, Object a0, Object a1, Object a2) {
		return format("PasswordListingItem", a0, a1, a2);
	}

	public static String generatePersonAlreadyUpdated(Task task, Object a0) {
		return format("PersonAlreadyUpdated", a0);
	}

	public static String generatePersonUpdateUnnecessary(Task task, Object a0) {
		return format("PersonUpdateUnnecessary", a0);
	}

	public static String generatePersonUpdatedError(Task task, Object a0) {
		return format("PersonUpdatedError", a0);
	}

	public static String generatePersonUpdatedInformation(Task task, Object a0) {
		return format("PersonUpdatedInformation", a0);
	}

	public static String generateProcessingFileInfoMessage(Task task, Object a0) {
		return format("ProcessingFileInfoMessage", a0);
	}

	public static String generateProjectRepositoryDelete(Task task, Object a0) {
		return format("ProjectRepositoryDelete", a0);
	}

	public static String generateProjectRepositoryDeleteExcept(Task task, Object a0) {
		return format("ProjectRepositoryDeleteExcept", a0);
	}

	public static String generateProjectRepositoryGroup(Task task, Object a0, Object a1) {
		return format("ProjectRepositoryGroup", a0, a1);
	}

	public static String generateProjectRepositoryNoOwner(Task task, Object a0) {
		return format("ProjectRepositoryNoOwner", a0);
	}

	public static String generateProjectRepositoryOwner(Task task, Object a0, Object a1) {
		return format("ProjectRepositoryOwner", a0, a1);
	}

	public static String generateProjectRepositoryOwnerXcpt(Task task, Object a0) {
		return format("ProjectRepositoryOwnerXcpt", a0);
	}

	public static String generateProjectRepositoryReinit(Task task, Object a0) {
		return format("ProjectRepositoryReinit", a0);
	}

	public static String generateProjectRepositoryReinitExcept(Task task, Object a0) {
		return format("ProjectRepositoryReinitExcept", a0);
	}

	public static String generateProjectRepositoryUnlock(Task task, Object a0) {
		return format("ProjectRepositoryUnlock", a0);
	}

	public static String generateProjectRepositoryUnlockMdXcpt(Task task, Object a0) {
		return format("ProjectRepositoryUnlockMdXcpt", a0);
	}

	public static String generateProjectRepositoryUnlockRmXcpt(Task task, Object a0) {
		return format("ProjectRepositoryUnlockRmXcpt", a0);
	}

	public static String generateProjectRepositoryUpgrade(Task task, Object a0) {
		return format("ProjectRepositoryUpgrade", a0);
	}

	public static String generateProjectRepositoryUpgradeXcpt(Task task, Object a0) {
		return format("ProjectRepositoryUpgradeXcpt", a0);
	}

	public static String generateReadFileMembers(Task task, Object a0) {
		return format("ReadFileMembers", a0);
	}

	public static String generateRepositoryDeleteErrorMessage(Task task, Object a0) {
		return format("RepositoryDeleteErrorMessage", a0);
	}

	public static String generateRepositoryDeleteInformMessage(Task task, Object a0) {
		return format("RepositoryDeleteInformMessage", a0);
	}

	public static String generateRepositoryLocationErrorMessage(Task task, Object a0) {
		return format("RepositoryLocationErrorMessage", a0);
	}

	public static String generateRepositoryLocationInfoMessage(Task task, Object a0) {
		return format("RepositoryLocationInfoMessage", a0);
	}

	public static String generateRepositoryManagerMigrationInfoMessage(Task task) {
		return format("RepositoryManagerMigrationInfoMessage");
	}

	public static String generateRepositoryManagerOnlineInfoMessage(Task task) {
		return format("RepositoryManagerOnlineInfoMessage");
	}

	public static String generateRepositoryManagerVersionInfoMessage(Task task, Object a0) {
		return format("RepositoryManagerVersionInfoMessage", a0);
	}

	public static String generateRepositoryPathErrorMessage(Task task, Object a0, Object a1) {
		return format("RepositoryPathErrorMessage", a0, a1);
	}

	public static String generateRepositoryPathMigrationInfoMessage(Task task, Object a0, Object a1) {
		return format("RepositoryPathMigrationInfoMessage", a0, a1);
	}

	public static String generateRepositoryPathsUpdatedInfoMessage(Task task) {
		return format("RepositoryPathsUpdatedInfoMessage");
	}

	public static String generateRposMgrMigrationMdXcptErrorMessage(Task task) {
		return format("RposMgrMigrationMdXcptErrorMessage");
	}

	public static String generateRposMgrMigrationRemoteXcptErrorMessage(Task task) {
		return format("RposMgrMigrationRemoteXcptErrorMessage");
	}

	public static String generateRposMgrPathErrorMessage(Task task) {
		return format("RposMgrPathErrorMessage");
	}

	public static String generateRuntimeProcessExecutionErrorMessage(Task task, Object a0) {
		return format("RuntimeProcessExecutionErrorMessage", a0);
	}

	public static String generateRuntimeProcessInterruptXcptErrorMessage(Task task) {
		return format("RuntimeProcessInterruptXcptErrorMessage");
	}

	public static String generateRuntimeProcessLogExceptionMessage(Task task) {
		return format("RuntimeProcessLogExceptionMessage");
	}

	public static String generateSecurityInterfaceAcquiredMessage(Task task) {
		return format("SecurityInterfaceAcquiredMessage");
	}

	public static String generateSecurityInterfaceFailedMessage(Task task) {
		return format("SecurityInterfaceFailedMessage");
	}

	/**
	 * Another four-slot message. Calls are positional, so every call site must pass the four
	 * values in the order that the pattern's indices expect.
	 */
	public static String generateServerComponentReplacement(Task task, Object a0, Object a1, Object a2, Object a3) {
		return format("ServerComponentReplacement", a0, a1, a2, a3);
	}

	public static String generateServerControlMdXcptErrorMessage(Task task) {
		return format("ServerControlMdXcptErrorMessage");
	}

	public static String generateServerControlRemoteXcptErrorMessage(Task task) {
		return format("ServerControlRemoteXcptErrorMessage");
	}

	public static String generateServerDefinitionWarning(Task task, Object a0) {
		return format("ServerDefinitionWarning", a0);
	}

	public static String generateServerHostWarning(Task task, Object a0, Object a1) {
		return format("ServerHostWarning", a0, a1);
	}

	public static String generateServerPortWarning(Task task, Object a0, Object a1) {
		return format("ServerPortWarning", a0, a1);
	}

	public static String generateTargetServerComponent(Task task, Object a0, Object a1, Object a2) {
		return format("TargetServerComponent", a0, a1, a2);
	}

	public static String generateTimeoutAccessingRepositoryErrorMessage(Task task) {
		return format("TimeoutAccessingRepositoryErrorMessage");
	}

	public static String generateTimeoutReadingPicklistErrorMessage(Task task) {
		return format("TimeoutReadingPicklistErrorMessage");
	}

	public static String generateTimeoutReadingRepositoryErrorMessage(Task task) {
		return format("TimeoutReadingRepositoryErrorMessage");
	}

	public static String generateTrustedAccountSummary(Task task, Object a0, Object a1, Object a2) {
		return format("TrustedAccountSummary", a0, a1, a2);
	}

	public static String generateUpdateFileMember(Task task, Object a0, Object a1, Object a2) {
		return format("UpdateFileMember", a0, a1, a2);
	}

	/**
	 * A count passed as an Integer is grouped under the Number rule, so 12000 becomes "12,000" in
	 * an English locale.
	 */
	public static String generateUpdateFileMemberCount(Task task, Object a0, Object a1, Object a2) {
		return format("UpdateFileMemberCount", a0, a1, a2);
	}

	public static String generateUpgradeRepositoriesCompleteMessage(Task task) {
		return format("UpgradeRepositoriesCompleteMessage");
	}

	public static String generateUpgradeRepositoriesErrorMessage(Task task, Object a0, Object a1) {
		return format("UpgradeRepositoriesErrorMessage", a0, a1);
	}

	public static String generateUpgradeRepositoriesFatalMessage(Task task, Object a0, Object a1) {
		return format("UpgradeRepositoriesFatalMessage", a0, a1);
	}

	/**
	 * One slot. Wrapping the value in quotes inside the pattern needs doubled apostrophes, as in
	 * ''{0}'', or the quotes disappear and {0} turns into literal text.
	 */
	public static String generateUpgradeRepositoriesWarningMessage(Task task, Object a0) {
		return format("UpgradeRepositoriesWarningMessage", a0);
	}

	public static String generateUpgradedLogicalServer(Task task, Object a0) {
		return format("UpgradedLogicalServer", a0);
	}

	public static String generateUpgradedServerDefinition(Task task, Object a0) {
		return format("UpgradedServerDefinition", a0);
	}

	public static String generateUserAddedError(Task task, Object a0) {
		return format("UserAddedError", a0);
	}

	public static String generateUserAddedInformation(Task task, Object a0) {
		return format("UserAddedInformation", a0);
	}

	/**
	 * Adding a message takes both a method here and a key of the same name in the properties file.
	 * A missing key is detected only when its method runs, not when the class loads.
	 */
	public static String generateWriteFileMembers(Task task, Object a0) {
		return format("WriteFileMembers", a0);
	}

}
