package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * Stand-in for the vendor's IOM security interface, over the in-memory metadata server of
 * com.ralnoro.metadata.server: the internal accounts (InternalLogin objects of a Person, by the
 * person's Name) and server information.
 */
public interface ISecurity_1_1 {

	public void SetInternalPassword(String person, String password) throws GenericError;

	public void SetInternalLoginUserOptions(String person, boolean disabled, boolean bypassStrength,
			boolean bypassHistory, boolean useStdExpirationDays, int expirationDays, boolean bypassLockout,
			boolean bypassInactivitySuspension, boolean doesAccountExpire, long accountExpirationDate) throws GenericError;

	public void GetInternalLoginUserInfo(String person, BooleanHolder hasInternalLogin, BooleanHolder disabled,
			BooleanHolder bypassStrength, BooleanHolder bypassHistory, BooleanHolder useStdExpirationDays,
			IntHolder expirationDays, BooleanHolder bypassLockout, BooleanHolder bypassInactivitySuspension,
			BooleanHolder doesAccountExpire, DateTimeHolder accountExpirationDate, DateTimeHolder lastPWChange,
			DateTimeHolder lastLogin, IntHolder numFailures, DateTimeHolder lastLockout, BooleanHolder lockedOut,
			BooleanHolder pwExpired, BooleanHolder suspendedForInactivity, BooleanHolder isAccountExpired)
			throws GenericError;

	public void DeleteInternalLogin(String person) throws GenericError;

	/** For "SASPW_Alias": value[0] = { "SASPW_Alias", the alias of the internal accounts' domain }. */
	public void GetInfo(String info, String options, String[][] in, VariableArray2dOfStringHolder out) throws GenericError;
}
