package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.omg.CORBA.StringHolder;

// Static helpers that call the metadata server to update, add, delete and query objects, and that log any failure.
public class MetadatasrvMigrate extends TaskImpl {
    private static MdFactory mdFactory;
    private static String exceptionMessage = null;

    /**
     * Sets DisplayName and Name on one Person object and logs the outcome under the display name.
     * Returns 0 on success or 2 on any failure.
     */
    private static int updatePersonObject(MetadatasrvMigrate task, String displayName, String objectName,
            String personObjectId) {
        int rc = 0;
        // The two lists are paired by position, so each attribute name must be added in the same
        // step as its value.
        List nameList = new ArrayList();
        List valueList = new ArrayList();
        nameList.add("DisplayName");
        valueList.add(displayName);

        nameList.add("Name");
        valueList.add(objectName);

        rc = updateMetadataAttributes(task, "Person", personObjectId, nameList, valueList);
        // Any nonzero code from the update is turned into 2, so callers see only 0 or 2.
        if (rc != 0) {
            task.log(ErrorHandling.generatePersonUpdatedError(task, displayName), 0);
            rc = 2;
        } else {
            task.log(ErrorHandling.generatePersonUpdatedInformation(task, displayName), 2);
        }
        return rc;
    }

    /**
     * Adds the objects described by inXML to the repository. The server's return code is passed
     * through unless an exception occurs, in which case 2 is returned.
     */
    private static int addMetadataObject(MetadatasrvMigrate task, String repositoryId, String inXML) {
        int omiFlags = 268435456;
        int rc = 0;
        String logMessage = null;
        StringHolder outXML = new StringHolder();

        // Only the text after the first dot is sent, so "A1.B2" becomes "B2" and "A1.B2.C3"
        // becomes "B2.C3". An id with no dot, or one that starts with a dot, is passed unchanged.
        int repositoryIndex = repositoryId.indexOf(".");
        String shortRepositoryId = repositoryIndex > 0 ? repositoryId.substring(repositoryIndex + 1,
                repositoryId.length()) : repositoryId;

        try {
            // The XML the server returns in outXML is not used.
            rc = mdFactory.getOMIUtil().addMetadata(inXML, shortRepositoryId, outXML, omiFlags);
        } catch (MdException mx) {
            // exceptionMessage is a static field, so each failure overwrites the text of the
            // previous one. A null localized message is replaced by the disclaimer text, so the
            // log line never ends in "null".
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        }
        return rc;
    }

    /**
     * Returns 0 on success or 2 after logging an MdException or RemoteException.
     */
    private static int deleteMetadataObject(MetadatasrvMigrate task, String metadataType, String objectId) {
        int rc = 0;
        String logMessage = null;
        try {
            mdFactory.getOMIUtil().deleteMetadataObject(metadataType, objectId);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        }
        return rc;
    }

    /**
     * Sends the fixed flag value 388 to the uncached query. Returns null if the query failed.
     */
    private static List getMetadataAttributes(MetadatasrvMigrate task, String metadataType, String repositoryId,
            String xmlOptions) {
        int omiFlags = 388;

        List objectList = getMetadataObjectsUncached(task, metadataType, repositoryId, xmlOptions, omiFlags);
        return objectList;
    }

    /**
     * Returns null, not an empty list, when any exception occurs, so callers must check for null.
     * Query failures are logged at level 1, while update, add and delete failures are logged at
     * level 0.
     */
    private static List getMetadataObjectsUncached(MetadatasrvMigrate task, String metadataType, String repositoryId,
            String xmlOptions, int omiFlags) {
        List objectList = null;
        String logMessage = null;
        // Bit 0x10 is added only for the "Root" type, matched case-insensitively. Every other type
        // uses the caller's flags unchanged.
        int localFlags = metadataType.equalsIgnoreCase("Root") ? omiFlags | 0x10 : omiFlags;

        try {
            objectList = mdFactory.getOMIUtil().getMetadataObjectsNoCache(metadataType, repositoryId, xmlOptions,
                    localFlags);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, 1);
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, 1);
        } catch (Exception ex) {
            exceptionMessage = ex.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationQueryException(task) + "  " + exceptionMessage;
            task.log(logMessage, 1);
        }
        return objectList;
    }

    /**
     * attributes and values are parallel lists passed straight to updateMetadataSimple. Returns 0
     * or 2.
     */
    private static int updateMetadataAttributes(MetadatasrvMigrate task, String metadataType, String objectId,
            List attributes, List values) {
        int rc = 0;
        String logMessage = null;

        try {
            mdFactory.getOMIUtil().updateMetadataSimple(metadataType, objectId, attributes, values);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        }
        return rc;
    }

    /**
     * Updates the metadata described by inXML with flags 0. As in addMetadataObject, the server's
     * return code is kept and only an exception forces 2.
     */
    private static int updateMetadataAssociations(MetadatasrvMigrate task, String inXML) {
        int iFlags = 0;
        int rc = 0;
        String logMessage = null;
        StringHolder outXML = new StringHolder();
        try {
            rc = mdFactory.getOMIUtil().updateMetadata(inXML, outXML, iFlags);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, 0);
            rc = 2;
        }
        return rc;
    }

}
