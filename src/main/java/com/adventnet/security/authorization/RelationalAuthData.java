/*
 * Stores users, groups, authorized views and their properties, operation trees, custom view scopes
 * and per-user account settings in relational tables, and can mirror each change to XML. init
 * registers every SQL string once with the RelationalAPI and keeps the returned IDs in static
 * fields, so init must run before any other method. Each method borrows a statement by ID, binds
 * its parameters, runs it, closes any ResultSet and hands the statement back in a finally block.
 * Most methods that change data then call writeToXML, which writes only while persistDataInXML is
 * true.
 */
package com.adventnet.security.authorization;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.PasswordEncryptionException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;


/**
 * This class 'contains' the PreparedStatements used to map the various fields relationally
 * and stores them in the corresponding tables
 */

class RelationalAuthData extends RelationalAuthObject
{
	/**
	 * Each static ...ID field holds the handle that relapi.getPreparedStatementID returned for one
	 * SQL string. Methods pass it to relapi.fetchPreparedStatement to borrow a statement and give
	 * the wrapper back with returnPreparedStatement. The fields are static, so every instance
	 * shares them, and that is why init registers the statements only once.
	 */
	static int preparedStatementForAddToUserPasswdTableID     ;//intialized in the init() method
	static int preparedStatementForAddToUserGroupTableID      ;//intialized in the init() method
	static int preparedStatementForAddToViewGroupTableID      ;//intialized in the init() method
	static int preparedStatementForAddToViewPropTableID       ;//intialized in the init() method
	static int preparedStatementForAddToViewOperTableID       ;//intialized in the init() method
	static int preparedStatementForAddToOperTreeTableID       ;//intialized in the init() method
	static int preparedStatementForAddToNamedViewToAuthViewTableID ;//intialized in the init() method
	static int preparedStatementForCheckForAddToNamedViewToAuthViewTableID ;//intialized in the init() method
	static int preparedStatementForDeleteFromOperTreeTableID  ;//intialized in the init() method
	static int preparedStatementForDeleteParentChildFromOperTreeTableID  ;//intialized in the init() method
	static int preparedStmtRmveOperationNameFromViewID        ;//intialized in the init() method
	static int preparedStatementForDeleteFromViewPropID       ;//intialized in the init() method
	static int preparedStmtIsUserNamePresentID                ;//intialized in the init() method
	static int preparedStmtIsUserNamePresentWithPassID                ;//intialized in the init() method
	static int preparedStmtIsUserNamePresentInGroupID         ;//intialized in the init() method
	static int preparedStmtRemoveUserID                       ;//intialized in the init() method
	static int preparedStmtRemoveUserFromGroupID              ;//intialized in the init() method
	static int preparedStmtRemoveUserFromGroupTableID         ;//intialized in the init() method
	static int preparedStmtRemoveViewFromGroupID              ;//intialized in the init() method
	static int preparedStmtForUpdateLeafFromOperTreeID        ;//intialized in the init() method
	static int preparedStmtForGetChildAndLeafFromOperTree_1ID ;//intialized in the init() method
	static int preparedStmtForCheckLeafID                     ;//intialized in the init() method
	static int preparedStmtForCheckForUpdateID                ;//intialized in the init() method
	static int preparedStmtForGetParentsID                    ;//intialized in the init() method
	static int preparedStmtForGetChildAndLeafFromOperTreeID   ;//intialized in the init() method
	static int preparedStmtForGetAllGroupNamesID              ;//intialized in the init() method
	/**
	 * Set in init like its neighbours. getAllGroupNamesFromViewTable reads group names from the
	 * view-to-group links rather than from user membership.
	 */
	static int preparedStmtForGetAllGroupNamesFromViewTableID ;
	static int preparedStmtToGetAllUsersForViewID           ;//intialized in the init() method
	static int preparedStmtToGetAllViewsForOperationID           ;//intialized in the init() method
	static int preparedStmtToGetAllUsersForOperationID           ;//intialized in the init() method
    static int preparedStmtRemoveOperationFromViewID          ;//intialized in the init() method
	static int preparedStmtRmveOperationFromViewID            ;//intialized in the init() method
	static int preparedStatementForViewNameForUserNameAndOperationID ;//intialized in the init() method
	static int preparedStatementForViewNameForUserNameAndOperation_1ID; //intialized in the init() method
	static int preparedStatementForViewNameForUserOperationNamedViewID; //intialized in the init() method
	static int preparedStatementForOperationsForUserAndCustomID ;//intialized in the init() method
	static int preparedStatementForOperationsForUserID         ;//intialized in the init() method
	/**
	 * Set in init. getStatementsForGet case 14 uses it to list child and parent operation pairs
	 * that reach the user through exclude-type (0) view entries.
	 */
	static int preparedStatementForExcludedOperationsID        ;
	static int preparedStatementForViewNameForUserAndCustomID  ;//intialized in the init() method
	static int preparedStatementForViewNameAndOperationForUserID ;//intialized in the init() method
	static int preparedStatementForAuthViewNameForUserID       ;//intialized in the init() method
	static int preparedStatementForNamedViewNameForUserID      ;//intialized in the init() method
	static int preparedStatementForAuthAndNamedViewNameForUserID       ;//intialized in the init() method
	static int preparedStatementForGroupNamesForUserID         ;//intialized in the init() method
	static int preparedStatementForUsersForGroupID             ;//intialized in the init() method
	static int preparedStatementForViewNamesForGroupID         ;//intialized in the init() method
	static int preparedStatementForViewPropnamePropvalForGroupNameID           ;//intialized in the init() method
	static int preparedStatementForPropnamePropvalForViewNameID                ;//intialized in the init() method
	static int preparedStatementForUpdatePasswordID                           ;//intialized in the init() method 
	static int preparedStatementForDeleteOwnerForGroupID                      ;//intialized in the init() method
	static int preparedStatementForDeleteOwnerForGroupWithGroupID                      ;//intialized in the init() method
	static int preparedStatementForDeleteOwnerForViewID                       ;//intialized in the init() method
	static int preparedStatementForDeleteOwnerForViewWithGroupID                       ;//intialized in the init() method
	static int preparedStatementForDeleteOwnerForUserID                       ;//intialized in the init() method
	static int preparedStatementForDeleteOwnerID                              ;//intialized in the init() method
	static int preparedStatementForOperationsForView_NEW_ID                   ;//intialized in the init() method
	static int preparedStatementForOperationsAssignedForView                  ;//intialized in the init() method
	static int preparedStmtForGettingGroupsForViewID                          ; //intialized in the init() method
	static int preparedStmtForAllOperationsID                          ; //intialized in the init() method
	static int preparedStatementForAddToUserConfTableID                    ; //intialized in the init() method
	static int preparedStatementToDelFromUserConfTableID                             ; //intialized in the init() method
	static int preparedStatementToGetUserAttributesID  ; //intialized in the init() method
	static int preparedStatementToGetUserStatusID                ; //intialized in the init() method
	static int preparedStatementForUpdateUserStatusID          ;  //intialized in the init() method
	static int preparedStatementForUpdatePasswdAgeToUserConfTableID   ; //intialized in the init() method
	static int preparedStmtForGetUserAndExpirationID                    ; //intialized in the init() method
	static int preparedStatementForSetExpirationID                      ; //intialized in the init() method
	static int preparedStatementForGetExpirationID                      ; //intialized in the init() method
	static int preparedStatementForRemoveNamedViewID                    ; //intialized in the init() method
	/**
	 * Set in init. removeCVScope uses it to delete every authorized-view mapping of one custom
	 * view scope in a single statement.
	 */
	static int preparedStatementForRemoveNamedViewAllID                 ;
	static int preparedStatementForGetViewsForCVScopeID                 ; //intialized in the init() method
	static int preparedStatementForGetCVScopeForViewID                  ; //intialized in the init() method
	static int preparedStatementForGetViewsForUserID                    ; //intialized in the init() method
	static int preparedStatementForNamedViewsForUserID                  ; //intialized in the init() method
	static int preparedStatementForNamedViewsForGroupID            ; //intialized in the init() method
	/**
	 * The IDs from here to the end of the block are also assigned in init. They back the
	 * custom-view-scope lookups, removeAuthorizedView(String) and the descriptive-name update and
	 * query.
	 */
	static int preparedStmtforGetAllNamedViewsID                   ;
	static int preparedStmtforGetAllAuthorizedViewsID                   ;
	static int preparedStmtforGetAllUsersID                        ;
	static int preparedStmtforGetAllUsersForAuthViewID                   ;
	static int preparedStmtforDeletefromViewsToGroupID             ;
	static int preparedStmtforNamedViewToAuthViewID                ;
	static int prepareStmtForSettingDescriptiveNameID              ;
	static int prepareStmtForGettingDescriptiveNameID              ;
	/**
	 * Insert SQL for ViewPropertiesTable. It is assigned only by the init call that registers the
	 * statements, so on any later instance it stays null; only init reads it.
	 */
	String prepareSqlStrForAddToViewPropTable = null ; 
	/**
	 * SQL for the unpooled statements that initPreparedStamtForRemoveView builds. It is set on
	 * every init call, before the once-only guard, because it is an instance field and each
	 * instance needs its own value.
	 */
	String prepareSqlStrForRemoveViewFromViewProp = null;
	/**
	 * Status written into UserConfTable for each new user by addUserAndGroup and addUserAndPass.
	 * init switches it to "new" when AuthorizationAdminImpl.changePasswordForNewUser is set; the
	 * field is static, so the switch affects every instance.
	 */
	static String defaultUserStatus="enabled";
	/**
	 * Parent name stored for top-level operations in OperationsTreeTable. addOperation uses it
	 * when no parent is given and skips it when it copies ancestor links down to a new child.
	 */
	static final String OPERTREE_ROOTNAME="Operation Tree Root"  ;
	/**
	 * Values of the OPERATIONSTYPE column in ViewToOperationsTable: 1 grants an operation through
	 * a view and 0 excludes it. Several SQL strings in init test the same literals directly, so
	 * the two must stay in step.
	 */
	static final int OPERTYPE_INCLUDE=1;
	static final int OPERTYPE_EXCLUDE=0;
	/**
	 * Static guard that limits statement registration to the first init call in the class's
	 * lifetime. init sets it after the try block.
	 */
	static boolean isAllPreparedStmntsInitialized = false;
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. The field is a long, so products
	 * such as days * DAY_IN_MILLI_SECONDS use long arithmetic.
	 */
	static long DAY_IN_MILLI_SECONDS = 24 * 60 * 60 * 1000;
	/**
	 * Per-instance switch. writeToXML reads it, and so do the methods that take a toWriteToXML
	 * argument; when it is false, changes go only to the database.
	 */
	boolean persistDataInXML = true;

	/**
	* @return Returns the relapi
	*/
	public RelationalAPI getRelationalAPI() {
		// Gives callers the same RelationalAPI that every statement in this class runs through.
		return relapi;
	}


	/**
	 * Steps before the guard run on every call: superclass setup, the choice of default user
	 * status and the remove-view SQL. Registration runs only the first time. Any exception during
	 * registration is printed and not rethrown.
	 */
	public void init(RelationalAPI relapi)
	{
		try {
			super.init(relapi);

			// Read on every init, so the latest call decides the default status. Once it is set to
			// "new", nothing in this class sets it back.
			if(com.adventnet.security.authorization.AuthorizationAdminImpl.changePasswordForNewUser)
				defaultUserStatus="new";

			prepareSqlStrForRemoveViewFromViewProp = new String("delete from ViewPropertiesTable where VIEWNAME=? AND PROPERTYNAME=?");

			// A second instance finds the static IDs already registered by the first one and
			// returns here.
			if(isAllPreparedStmntsInitialized){
				return;
			}

			// The inserts give no column list, so values bind by position. Every caller must bind
			// user name, password hash and owner, in that order.
			preparedStatementForAddToUserPasswdTableID =  relapi.getPreparedStatementID(new String ("insert into UserPasswordTable values(?,?,?)"));

			preparedStatementForAddToUserGroupTableID =  relapi.getPreparedStatementID( new String("insert into UserGroupTable values(?,?,?)"));

			preparedStatementForAddToViewGroupTableID =  relapi.getPreparedStatementID( new String("insert into ViewsToGroupTable values(?,?,?)"));

			prepareSqlStrForAddToViewPropTable = new String("insert into ViewPropertiesTable values(?,?,?)");
					
			preparedStatementForAddToViewPropTableID =  relapi.getPreparedStatementID( prepareSqlStrForAddToViewPropTable);

			preparedStatementForAddToViewOperTableID =   relapi.getPreparedStatementID( new String("insert into ViewToOperationsTable values(?,?,?)"));

			preparedStatementForAddToOperTreeTableID =   relapi.getPreparedStatementID( new String("insert into OperationsTreeTable values(?,?,?)"));

			preparedStatementForAddToNamedViewToAuthViewTableID =   relapi.getPreparedStatementID( new String("insert into NamedViewToAuthorizedViewTable values(?,?)"));

			// Returns a single count row. addNamedAuthView(String, Vector) reads it to skip pairs
			// that are already stored.
			preparedStatementForCheckForAddToNamedViewToAuthViewTableID =   relapi.getPreparedStatementID( new String("select count(*) from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=? AND AUTHORIZEDVIEWNAME=?"));

			// Deletes every tree row in which the name appears as either parent or child.
			// removeOperation binds the same child name to both slots to drop all of that child's
			// links.
			preparedStatementForDeleteFromOperTreeTableID =   relapi.getPreparedStatementID( new String("delete from OperationsTreeTable where PARENTOPERATION=? OR CHILDOPERATION=?"));

			preparedStatementForDeleteParentChildFromOperTreeTableID =  relapi.getPreparedStatementID( new String("delete from OperationsTreeTable where PARENTOPERATION=? AND CHILDOPERATION=?"));
			
			// Deletes all properties of one view. removeAuthorizedView uses it in both of its
			// forms.
			preparedStatementForDeleteFromViewPropID = relapi.getPreparedStatementID( new String("delete from ViewPropertiesTable where VIEWNAME=?"));

			preparedStmtIsUserNamePresentID = relapi.getPreparedStatementID( new String("select count(*) from UserPasswordTable where USERNAME=?"));

			// The password column name comes from RelationalUtil.getAlias instead of being written
			// out. The password update below uses the same alias, so both statements name the
			// column the same way.
			preparedStmtIsUserNamePresentWithPassID = relapi.getPreparedStatementID( new String("select count(*) from UserPasswordTable where USERNAME=?  AND  " + RelationalUtil.getAlias("PASSWORD") + "=?"));

			preparedStmtIsUserNamePresentInGroupID = relapi.getPreparedStatementID( new String("select count(*) from UserGroupTable where USERNAME=?  AND  GROUPNAME=?"));

			preparedStmtRemoveUserID = relapi.getPreparedStatementID( new String("delete from UserPasswordTable where USERNAME=?"));

			preparedStmtRemoveUserFromGroupID = relapi.getPreparedStatementID( new String("delete from UserGroupTable where USERNAME=?  AND  GROUPNAME=?"));

			// Unlike the statement above, this one ignores the group and removes every membership
			// of the user; removeUser uses it.
			preparedStmtRemoveUserFromGroupTableID = relapi.getPreparedStatementID( new String("delete from UserGroupTable where USERNAME=? "));

			preparedStmtRemoveViewFromGroupID = relapi.getPreparedStatementID( new String("delete from ViewsToGroupTable where VIEWNAME=? AND GROUPNAME=?"));

			// Updates all rows where the operation is the child. addOperation and removeOperation
			// both set the flag through this statement.
			preparedStmtForUpdateLeafFromOperTreeID = relapi.getPreparedStatementID( new String("update OperationsTreeTable set LEAFNODE=? where CHILDOPERATION=?"));

			// Matches the name on either side of a link. addOperation uses it to detect a name
			// already in use; removeOperation uses it to split the rows into parents and children.
			preparedStmtForGetChildAndLeafFromOperTree_1ID =  relapi.getPreparedStatementID( new String("select PARENTOPERATION, CHILDOPERATION, LEAFNODE from OperationsTreeTable where CHILDOPERATION=? OR PARENTOPERATION=?"));

			// Grouped by CHILDOPERATION, so the result has one count row for each distinct child
			// among the rows that mention the operation. removeOperation looks only at how many
			// rows come back, not at the counts.
			preparedStmtForCheckLeafID = relapi.getPreparedStatementID( new String("select count(*) from OperationsTreeTable where PARENTOPERATION=? OR CHILDOPERATION=? group by CHILDOPERATION"));

			// Counts rows where the operation is the parent, so a count of 0 means it has no
			// recorded children. removeOperation and getAllOperations decide leaf status from it.
			preparedStmtForCheckForUpdateID =  relapi.getPreparedStatementID( new String("select count(*) from OperationsTreeTable where PARENTOPERATION=?"));

			// Returns every recorded parent of an operation. removeOperation(String, String) uses
			// it to check the parent that was named.
			preparedStmtForGetParentsID =  relapi.getPreparedStatementID( new String("select PARENTOPERATION from OperationsTreeTable where CHILDOPERATION=?"));
				
			
			preparedStmtForGetChildAndLeafFromOperTreeID =   relapi.getPreparedStatementID( new String("select PARENTOPERATION, CHILDOPERATION, LEAFNODE from OperationsTreeTable where CHILDOPERATION=?"));

			preparedStmtRmveOperationNameFromViewID =   relapi.getPreparedStatementID( new String("delete from ViewToOperationsTable where OPERATIONSNAME=? "));

                        preparedStmtRemoveOperationFromViewID        =   relapi.getPreparedStatementID(new String("delete from ViewToOperationsTable where VIEWNAME=? AND OPERATIONSNAME=?"));

			preparedStmtRmveOperationFromViewID          =   relapi.getPreparedStatementID(new String("delete from ViewToOperationsTable where VIEWNAME=? "));

			// Follows the chain view → group → user. A view matches only if it has at least one
			// row in ViewToOperationsTable, whatever the operation type.
			preparedStmtToGetAllUsersForViewID         =   relapi.getPreparedStatementID(new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewToOperationsTable where ViewToOperationsTable.VIEWNAME = ? AND ViewToOperationsTable.VIEWNAME = ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME = UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME = UserPasswordTable.USERNAME"));

			// Finds views whose operation entries name either side of any tree row that mentions
			// the operation. Example: with the tree row (A,B), asking for A returns views listing
			// A or B, whether the entry includes or excludes.
			preparedStmtToGetAllViewsForOperationID         =   relapi.getPreparedStatementID(new String("select distinct ViewToOperationsTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable where (OperationsTreeTable.PARENTOPERATION=? OR OperationsTreeTable.CHILDOPERATION = ?) AND (ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.CHILDOPERATION)"));

			// Same tree matching as the query above, but it follows each view to its groups and
			// users, and keeps only include-type (1) entries. Both placeholders take the operation
			// name.
			preparedStmtToGetAllUsersForOperationID = relapi.getPreparedStatementID(new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable, UserGroupTable, ViewsToGroupTable, ViewToOperationsTable, OperationsTreeTable where UserPasswordTable.USERNAME =UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME =ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME =ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND (ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION) AND (OperationsTreeTable.PARENTOPERATION=? OR OperationsTreeTable.CHILDOPERATION=?)")); 
	
			preparedStmtForGetAllGroupNamesID =     relapi.getPreparedStatementID( new String("select GROUPNAME from UserGroupTable"));

			preparedStmtForGetAllGroupNamesFromViewTableID = relapi.getPreparedStatementID( new String("select GROUPNAME from ViewsToGroupTable"));
				
			// For views the user reaches through a group, returns view name, property name and
			// value, provided the view lists the operation or lists a tree parent of it. The
			// operation binds to parameters 2 and 3, one for each alternative.
			preparedStatementForViewNameForUserNameAndOperationID  =       relapi.getPreparedStatementID(new String("select distinct ViewPropertiesTable.VIEWNAME, PROPERTYNAME, PROPERTYVALUE from ViewToOperationsTable,OperationsTreeTable,ViewPropertiesTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=?  AND  UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME  AND  ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME) AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.VIEWNAME=ViewPropertiesTable.VIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=?  AND  ViewToOperationsTable.VIEWNAME=ViewPropertiesTable.VIEWNAME)))"));

			// Same user and operation matching as the query above, limited to include-type
			// entries, and it returns only view names.
			preparedStatementForViewNameForUserNameAndOperation_1ID=       relapi.getPreparedStatementID(new String("select distinct ViewToOperationsTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND ViewToOperationsTable.VIEWNAME=ViewsToGroupTable.VIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=?  AND  ViewToOperationsTable.OPERATIONSTYPE=1 AND ViewToOperationsTable.VIEWNAME=ViewsToGroupTable.VIEWNAME))"));

			// Like the user/operation view query, but only for views mapped into the named view
			// bound as the fourth parameter. The operation is bound twice, in slots 2 and 3.
			preparedStatementForViewNameForUserOperationNamedViewID  =       relapi.getPreparedStatementID(new String("select distinct ViewsToGroupTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable,NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME) AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=? AND ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME)) AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?)"));

			// Returns child operations from tree rows whose parent or child is named by a view
			// entry, taking only views the user reaches that are mapped into the given named view.
			// The operation type is not filtered here.
			preparedStatementForOperationsForUserAndCustomID  =       relapi.getPreparedStatementID(new String("select distinct OperationsTreeTable.CHILDOPERATION from ViewToOperationsTable,OperationsTreeTable,NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME  AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?) AND ((OperationsTreeTable.CHILDOPERATION=ViewToOperationsTable.OPERATIONSNAME OR OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME) AND (ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME)))"));

			// Include-type (1) child/parent pairs for the user. Each row carries the tree row that
			// the view entry matched on either side.
			preparedStatementForOperationsForUserID  =       relapi.getPreparedStatementID(new String("select distinct OperationsTreeTable.CHILDOPERATION,OperationsTreeTable.PARENTOPERATION from ViewToOperationsTable,OperationsTreeTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where(UserGroupTable.USERNAME=?  AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND(ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION))"));

			preparedStatementForExcludedOperationsID  =       relapi.getPreparedStatementID(new String("select distinct OperationsTreeTable.CHILDOPERATION, OperationsTreeTable.PARENTOPERATION from UserGroupTable,ViewsToGroupTable,ViewToOperationsTable,OperationsTreeTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=0 AND (ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION))"));

			// View names the user reaches through groups, kept only when the view is mapped into
			// the given named view.
			preparedStatementForViewNameForUserAndCustomID  =       relapi.getPreparedStatementID(new String("select distinct ViewsToGroupTable.VIEWNAME from ViewsToGroupTable,UserGroupTable,NamedViewToAuthorizedViewTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?)"));

			preparedStatementForViewNameAndOperationForUserID  =       relapi.getPreparedStatementID(new String("select distinct ViewsToGroupTable.VIEWNAME from ViewsToGroupTable,UserGroupTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME)"));

			preparedStatementForAuthViewNameForUserID  =       relapi.getPreparedStatementID(new String("select distinct VIEWNAME from ViewsToGroupTable,UserGroupTable,UserPasswordTable where UserGroupTable.USERNAME=?  AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME"));

			// Binds an authorized view name, not a user name. getStatementsForGet case 8 passes
			// its first parameter here.
			preparedStatementForNamedViewNameForUserID  =       relapi.getPreparedStatementID(new String("select NAMEDVIEWNAME from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?"));

			// Returns name, property and value for every view property the user reaches through
			// group membership; case 9 of getStatementsForGet flattens the rows.
			preparedStatementForAuthAndNamedViewNameForUserID		        = relapi.getPreparedStatementID(new String("select distinct ViewPropertiesTable.VIEWNAME,ViewPropertiesTable.PROPERTYNAME,ViewPropertiesTable.PROPERTYVALUE from ViewPropertiesTable,ViewsToGroupTable,UserGroupTable,UserPasswordTable where ViewPropertiesTable.VIEWNAME = ViewsToGroupTable.VIEWNAME  AND  ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME  AND  UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME"));

			preparedStatementForGroupNamesForUserID                = relapi.getPreparedStatementID(new String("select GROUPNAME from UserGroupTable where USERNAME=?"));

			preparedStatementForUsersForGroupID                    = relapi.getPreparedStatementID(new String("select USERNAME from UserGroupTable where GROUPNAME=?"));

			preparedStatementForViewNamesForGroupID                = relapi.getPreparedStatementID(new String("select VIEWNAME from ViewsToGroupTable where GROUPNAME=?"));

			preparedStatementForViewPropnamePropvalForGroupNameID  = relapi.getPreparedStatementID(new String("select ViewPropertiesTable.VIEWNAME,PROPERTYNAME,PROPERTYVALUE from ViewPropertiesTable,ViewsToGroupTable where ViewsToGroupTable.GROUPNAME=?  AND  ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME"));

			preparedStatementForPropnamePropvalForViewNameID       = relapi.getPreparedStatementID( new String("select * from ViewPropertiesTable where VIEWNAME = ?"));

                        // Matches on user name alone, so every row stored for that name gets the
                        // new hash.
                        preparedStatementForUpdatePasswordID                        = relapi.getPreparedStatementID(new String("update UserPasswordTable set " + RelationalUtil.getAlias("PASSWORD") + "=? where USERNAME=?"));

			// The owner-based deletes below remove rows created under one owner name from the
			// user-group, view-group and password tables. The variants with more keys narrow the
			// delete to one row.
			preparedStatementForDeleteOwnerForGroupID                   =	 relapi.getPreparedStatementID(new String("delete from UserGroupTable where OWNERNAME=?"));

			preparedStatementForDeleteOwnerForGroupWithGroupID                   =	 relapi.getPreparedStatementID(new String("delete from UserGroupTable where OWNERNAME=? AND USERNAME=? AND GROUPNAME=?"));

			preparedStatementForDeleteOwnerForViewID                    =	 relapi.getPreparedStatementID(new String("delete from ViewsToGroupTable where OWNERNAME=?"));

			preparedStatementForDeleteOwnerForViewWithGroupID                    =	 relapi.getPreparedStatementID(new String("delete from ViewsToGroupTable where OWNERNAME=? AND VIEWNAME=? AND GROUPNAME=?"));

			preparedStatementForDeleteOwnerForUserID                    =	 relapi.getPreparedStatementID(new String("delete from UserPasswordTable where OWNERNAME=? AND USERNAME=?"));

			preparedStatementForDeleteOwnerID                           =	 relapi.getPreparedStatementID(new String("delete from UserPasswordTable where OWNERNAME=?"));       

			// Joins a view's operation entries with the tree, so each row carries the entry type
			// and a child operation that the entry names as parent or child. getOperationsForView
			// and getOperationsForViewInHash split the rows by type.
			preparedStatementForOperationsForView_NEW_ID               = relapi.getPreparedStatementID( new String("select distinct ViewToOperationsTable.OPERATIONSTYPE, OperationsTreeTable.CHILDOPERATION from ViewToOperationsTable, OperationsTreeTable where ViewToOperationsTable.VIEWNAME = ? AND (ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.CHILDOPERATION)"));

			// Direct entries only, sorted by OPERATIONSTYPE, so exclude rows (0) come before
			// include rows (1). getOperationsAssignedForView depends on this order.
			preparedStatementForOperationsAssignedForView              = relapi.getPreparedStatementID(  new String("select OPERATIONSNAME,OPERATIONSTYPE from ViewToOperationsTable where VIEWNAME=? order by OPERATIONSTYPE"));

			preparedStmtForGettingGroupsForViewID                      = relapi.getPreparedStatementID( new String("select GROUPNAME from ViewsToGroupTable where VIEWNAME=?"));

			preparedStmtForAllOperationsID              =      relapi.getPreparedStatementID( new String("select * from OperationsTreeTable"));

			// Seven positional values: user, owner, status, password expiry time, user expiry
			// time, password age, user age. Both add-user methods and executetheStatements bind in
			// this order.
			preparedStatementForAddToUserConfTableID        =       relapi.getPreparedStatementID(  new String("insert into UserConfTable values(?,?,?,?,?,?,?)"));  

			preparedStatementToDelFromUserConfTableID            =  relapi.getPreparedStatementID( new String("delete from UserConfTable where USERNAME=? and OWNERNAME=?"));

			preparedStatementToGetUserAttributesID =    relapi.getPreparedStatementID( new String("select STATUS,PASSWORDEXPIRYTIME,USEREXPIRYTIME,PASSWORDAGE,USERAGE from UserConfTable where USERNAME=? AND OWNERNAME=?"));

			preparedStatementToGetUserStatusID     =         relapi.getPreparedStatementID( new String("select STATUS from UserConfTable where USERNAME=? AND OWNERNAME=?"));

			preparedStatementForUpdateUserStatusID =   relapi.getPreparedStatementID( new String("update UserConfTable set STATUS=? where USERNAME=? AND OWNERNAME=?"));

			preparedStatementForUpdatePasswdAgeToUserConfTableID =  relapi.getPreparedStatementID(  new String("update UserConfTable set PASSWORDEXPIRYTIME=?,PASSWORDAGE=? where USERNAME=? AND OWNERNAME=?"));

			// Lists only users whose USERAGE is not 0 and whose status is not 'userExpired'.
			// Accounts with no age limit, and accounts already marked expired, are left out.
			preparedStmtForGetUserAndExpirationID       =          relapi.getPreparedStatementID( new String("select USERNAME,USEREXPIRYTIME from UserConfTable where USERAGE!=0 AND STATUS!='userExpired'"));

			preparedStatementForSetExpirationID                =   relapi.getPreparedStatementID( new String("update UserConfTable set USEREXPIRYTIME=?,USERAGE=? where USERNAME=? AND OWNERNAME=?"));

			preparedStatementForGetExpirationID         =         relapi.getPreparedStatementID( new String("select USEREXPIRYTIME from UserConfTable where USERNAME=? AND OWNERNAME=?"));

			preparedStatementForRemoveNamedViewID        =        relapi.getPreparedStatementID( new String("delete from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=? AND AUTHORIZEDVIEWNAME=?"));
			
			preparedStatementForRemoveNamedViewAllID   = relapi.getPreparedStatementID( new String("delete from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=?"));

			preparedStatementForGetViewsForCVScopeID               =  relapi.getPreparedStatementID( new String("select AUTHORIZEDVIEWNAME from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=?"));

			preparedStatementForGetCVScopeForViewID                =  relapi.getPreparedStatementID( new String("select NAMEDVIEWNAME from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?"));

			// Views the user reaches through groups that have properties and that also belong to
			// the given named view; getCommonViews binds user and named view.
			preparedStatementForGetViewsForUserID                     =  relapi.getPreparedStatementID( new String("select distinct ViewPropertiesTable.VIEWNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable,NamedViewToAuthorizedViewTable where UserPasswordTable.USERNAME=? AND UserPasswordTable.USERNAME=UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?"));

			// Distinct named views reachable from the user through group, view and property rows;
			// getCVScopeForUser uses it.
			preparedStatementForNamedViewsForUserID                =  relapi.getPreparedStatementID( new String("select distinct NamedViewToAuthorizedViewTable.NAMEDVIEWNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable,NamedViewToAuthorizedViewTable where UserPasswordTable.USERNAME=? AND UserPasswordTable.USERNAME=UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME "));

			preparedStatementForNamedViewsForGroupID      		=   relapi.getPreparedStatementID( new String("select distinct NamedViewToAuthorizedViewTable.NAMEDVIEWNAME from NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable where UserGroupTable.GROUPNAME=? AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME"));

			preparedStmtforGetAllNamedViewsID      		=   relapi.getPreparedStatementID( new String("select distinct NAMEDVIEWNAME from NamedViewToAuthorizedViewTable"));

			preparedStmtforGetAllAuthorizedViewsID      		=   relapi.getPreparedStatementID( new String("select distinct VIEWNAME from ViewPropertiesTable"));

			preparedStmtforGetAllUsersID               =  relapi.getPreparedStatementID(new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable, NamedViewToAuthorizedViewTable where NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=? AND NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME"));

			preparedStmtforGetAllUsersForAuthViewID           =  relapi.getPreparedStatementID(new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable where ViewPropertiesTable.VIEWNAME=? AND ViewPropertiesTable.VIEWNAME=ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME"));

			// This delete and the one below serve removeAuthorizedView(String), which also clears
			// the view's properties.
			preparedStmtforDeletefromViewsToGroupID       =  relapi.getPreparedStatementID(new String("delete from ViewsToGroupTable where VIEWNAME=?"));	

			preparedStmtforNamedViewToAuthViewID       =  relapi.getPreparedStatementID(new String("delete from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?"));

			// Matches by user name alone, regardless of owner. populateDescriptiveName therefore
			// updates every UserConfTable row for that name.
			prepareStmtForSettingDescriptiveNameID = relapi.getPreparedStatementID(new String("update UserConfTable set DESCRIPTIVENAME=? where USERNAME=?"));

			prepareStmtForGettingDescriptiveNameID = relapi.getPreparedStatementID(new String("select DESCRIPTIVENAME from UserConfTable where USERNAME=?"));

		}catch(Exception reE) {
			reE.printStackTrace();	

		}

		// Set after the try block, so later init calls skip registration from here on.
		isAllPreparedStmntsInitialized = true;
    
	}

	/**
	* XML is optional. 
	* Set this to false to write data only in the DB and not in the XML.
	*/
	public void setPersistDataInXML(boolean b)
	{
		// Affects only this instance. writeToXML and the toWriteToXML checks read it; updateXML
		// does not.
		this.persistDataInXML = b;
	}

	/**
	 * Runs, in a fixed order, each insert whose ifInsertInto... flag is set on the
	 * AccessControlData: password, group, view-group, view properties, view operation, tree, named
	 * view, user conf. The first failure stops the rest. The cast comes before the try, so a
	 * non-AccessControlData argument throws ClassCastException without being wrapped. No XML is
	 * written here.
	 */
	public void executetheStatements(AuthorizationData authData) throws AuthorizationException
	{
		AccessControlData accData = (AccessControlData)authData;
		try {

			if(accData.ifInsertIntoUserPassword()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);

					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getUserName());
					psData.setString(2, accData.getPassword());
					// A null owner is stored as the four-letter string "NULL", not as SQL NULL.
					// This matches the default owner the other add methods pass and the "NULL"
					// that removeUser binds.
					if (accData.getOwnerName() != null )
					   psData.setString(3, accData.getOwnerName());
					else
					   psData.setString(3, "NULL");

					relapi.executeUpdate( psData );
					
				}catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);

				} finally {
				    relapi.returnPreparedStatement(psDataWrapper);					
				}
			}
			// Group membership row with the same owner handling as the password row above.
			if(accData.ifInsertIntoUserGroup()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getUserName());
					psData.setString(2, accData.getGroupName());
				
					if (accData.getOwnerName() != null )
					   psData.setString(3, accData.getOwnerName());
					else
					   psData.setString(3, "NULL");	

					relapi.executeUpdate( psData );
					
				}catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);

				} finally {
				  relapi.returnPreparedStatement(psDataWrapper);					
				}
			}
			// Binds view first and group second to follow the ViewsToGroupTable column order.
			if(accData.ifInsertIntoViewGroup()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewGroupTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getAuthorizedViewName());
					psData.setString(2, accData.getGroupName());
				
					if (accData.getOwnerName() != null )
					   psData.setString(3, accData.getOwnerName());
					else
					   psData.setString(3, "NULL");

					relapi.executeUpdate( psData );
					
				}catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);

				} finally {
				   relapi.returnPreparedStatement(psDataWrapper);					
				}
			}
			// One insert per property. The statement is fetched and returned inside the loop, and
			// an empty Properties inserts nothing. The inner catch rethrows AuthorizationException
			// as is, so it is not wrapped twice.
			if(accData.ifInsertIntoViewProps()) {
				try {
					java.util.Properties props = accData.getAuthorizedViewProperties(); 

					PreparedStatementWrapper psDataWrapper = null;

					for(java.util.Enumeration myEnum = props.propertyNames();myEnum.hasMoreElements();) {
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewPropTableID);
							PreparedStatement psData = psDataWrapper.getPreparedStatement();

							String name = (String)myEnum.nextElement();
							String value = props.getProperty(name);

							psData.setString(1, accData.getAuthorizedViewName());
							psData.setString(2, name);
							psData.setString(3, value );

							relapi.executeUpdate( psData );

						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);

						} finally {
						   relapi.returnPreparedStatement(psDataWrapper);					
						}
					}
				} catch(AuthorizationException  AuthException) {
					throw AuthException;
				}catch(Exception er) {
					throw new AuthorizationException(er.getMessage(),er);
				}
			}
			if(accData.ifInsertIntoViewOperTable()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewOperTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getAuthorizedViewName());
					psData.setString(2, accData.getOperationName());
					// The type is read from authData, which is the same object as accData; the
					// value goes straight into OPERATIONSTYPE.
					psData.setInt(3,authData.getOperationType());

					relapi.executeUpdate( psData );
					
				}catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);

				} finally {
				   relapi.returnPreparedStatement(psDataWrapper);					
				}
			}
			if(accData.ifInsertIntoOperTreeTable()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getParentOperationName());
					psData.setString(2, accData.getChildOperationName());
					// Stores the leaf flag the caller supplies as is. addOperation, by contrast,
					// always inserts 0 and fixes the parent's flag separately.
					psData.setInt(3,accData.getIsLeafNode());

					relapi.executeUpdate( psData );

				} catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);
				} finally {
				   relapi.returnPreparedStatement(psDataWrapper);						
				}
			}
			if(accData.ifInsertIntoNamedAuthTable()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToNamedViewToAuthViewTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					psData.setString(1, accData.getNamedViewName());
					psData.setString(2, accData.getAuthorizedViewName());

					relapi.executeUpdate( psData );
				} catch(Exception preInsertEx) {
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);
				} finally {
				   relapi.returnPreparedStatement(psDataWrapper);					
				}
			}

			if(accData.ifInsertIntoUserConf()) {
				PreparedStatementWrapper psDataWrapper = null;
				try {
					psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);
					PreparedStatement psData = psDataWrapper.getPreparedStatement();

					// The owner goes into column 2 here, not column 3 as in the other inserts,
					// because UserConfTable puts OWNERNAME second.
					psData.setString(1, accData.getUserName());
					if (accData.getOwnerName() != null )
					   psData.setString(2, accData.getOwnerName());
					else
					   psData.setString(2, "NULL");
					psData.setString(3,accData.getStatus());
					psData.setLong(4,accData.getPasswdExpiryTime());
					psData.setLong(5,accData.getUserExpiryTime());
					psData.setInt(6,accData.getPasswdAge());
					psData.setInt(7,accData.getUserAge());

					relapi.executeUpdate( psData );
					
				} catch(Exception preInsertEx) {
					preInsertEx.printStackTrace();
					throw new AuthorizationException(preInsertEx.getMessage(),preInsertEx);
				} finally {
				   relapi.returnPreparedStatement(psDataWrapper);					
				}
			}

		}catch (AuthorizationException  AuthException) 
		{
			throw AuthException; 	
		}
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}
      
	}

     /**
      * Delegates with the default owner string "NULL". The catches rethrow AuthorizationException
      * unchanged and wrap anything else.
      */
     void addUserAndGroup(String userName,String groupName) throws AuthorizationException {
		try{
		  addUserAndGroup(userName,groupName,"NULL");//Default ownername 
		}
		catch (AuthorizationException  AuthException) 
		{
			throw AuthException; 	
		}
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}
     }

     /**
      * Adds a user whose stored password hash is the one-way encryption of the user name itself,
      * so isUserPresent(userName, userName) matches until the password is changed. It inserts
      * password, group and conf rows in turn, then sets the descriptive name to the user name and
      * writes XML.
      */
     void addUserAndGroup(String userName,String groupName,String ownerName) throws AuthorizationException {
		String encryptedText = null;
		try {
			encryptedText = AuthUtil.getOneWayEncryptedText(userName);
		}
		catch(PasswordEncryptionException pxcp) {
			throw new AuthorizationException(pxcp.getMessage(),pxcp);
		}

		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			psData.setString(2, encryptedText);
			psData.setString(3,ownerName);//set NULL as the default Owner
			relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		} finally {
			relapi.returnPreparedStatement(psDataWrapper);							   
		}

		// The wrapper is reset before each step so that the finally block returns only the
		// statement fetched in that step.
		psDataWrapper = null;
		try {
			 psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
			 PreparedStatement psData = psDataWrapper.getPreparedStatement();
			 psData.setString(1, userName);
			 psData.setString(2, groupName);
			 psData.setString(3,ownerName);//set NULL as the default Owner
			 relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		} finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}


		 psDataWrapper = null;
		 try {  
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			psData.setString(2,ownerName);
			psData.setString(3,defaultUserStatus);//initial status
			psData.setLong(4,0);// expirytime (0 means no expiration)
			psData.setLong(5,0);// expirytime (0 means no expiration)
			psData.setInt(6,0);// passwdage (0 means no expiration)
			psData.setInt(7,0);// userage (0 means no expiration)

			relapi.executeUpdate( psData );
		 }
		 catch(Exception prepare) {
		 	throw new AuthorizationException(prepare.getMessage(),prepare);
		 } finally {
			relapi.returnPreparedStatement(psDataWrapper);							   
		 }
		// Must follow the UserConfTable insert, because it is an UPDATE on that table; before the
		// insert no row would match.
		populateDescriptiveName(userName,userName);
		writeToXML();
     }

     /**
      * Delegates with the default owner string "NULL", using the same pattern as addUserAndGroup.
      */
     void addUserAndPass(String userName,String groupName,String password) throws AuthorizationException {
		try{
		 addUserAndPass(userName,groupName,password,"NULL");//Default ownername 
		}
		catch (AuthorizationException  AuthException) 
		{
			throw AuthException; 	
		}
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}
     }

     /**
      * Same three inserts as addUserAndGroup, except the hash comes from the supplied password. An
      * encryption failure is raised before any row is written.
      */
     void addUserAndPass(String userName,String groupName,String password,String ownerName) throws AuthorizationException {
		String encryptedText = null;
		try {
			encryptedText = AuthUtil.getOneWayEncryptedText(password);
		}
		catch(PasswordEncryptionException pxcp) {
			throw new AuthorizationException(pxcp.getMessage(),pxcp);
		}

		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			psData.setString(2, encryptedText);
			psData.setString(3,ownerName);//set NULL as the default Owner
			relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		} finally {
			relapi.returnPreparedStatement(psDataWrapper);							   
		}

		psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			psData.setString(2, groupName);
			psData.setString(3,ownerName);//set NULL as the default Owner
			relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		} finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}


		 psDataWrapper = null;
		 try {  
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			psData.setString(2,ownerName);
			psData.setString(3,defaultUserStatus);//initial status
			psData.setLong(4,0);// expirytime (0 means no expiration)
			psData.setLong(5,0);// expirytime (0 means no expiration)
			psData.setInt(6,0);// passwdage (0 means no expiration)
			psData.setInt(7,0);// userage (0 means no expiration)

			relapi.executeUpdate( psData );
		 }
		 catch(Exception prepare) {
		 	throw new AuthorizationException(prepare.getMessage(),prepare);
		 } finally {
			relapi.returnPreparedStatement(psDataWrapper);							   
		 }
		populateDescriptiveName(userName,userName);

		writeToXML();
     }

     /**
      * Confirms the user exists, then overwrites the hash without checking the old password. It
      * returns true on success; every failure, including an unknown user, arrives as
      * AuthorizationException.
      */
     boolean changePass(String userName,String  newAuthNo) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		try {

			// The "No such user" exception thrown here is caught by the catch below and wrapped,
			// and its message is kept.
			if(!(isUserNamePresent(userName))) {
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
			}

			String encryptedText = null;
			try {
				encryptedText = AuthUtil.getOneWayEncryptedText(newAuthNo);
			}
			catch(PasswordEncryptionException pxcp) {
				throw new AuthorizationException(pxcp.getMessage(),pxcp);
			}


			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForUpdatePasswordID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1, encryptedText);
			psData.setString(2, userName);
			relapi.executeUpdate( psData );
		} 
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
		return true;
     }

     /**
      * Requires the user to exist and the old password to hash to the stored value, which
      * isUserPresent checks, before the new hash is written.
      */
     boolean changePass(String userName,String oldAuthNumber,String newAuthNumber) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		try {
			if(!(isUserNamePresent(userName))) {
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
			}

			if(!(isUserPresent(userName,oldAuthNumber))) {
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such User with this Password"));
			}

			String encryptedText = null;
			try {
				encryptedText = AuthUtil.getOneWayEncryptedText(newAuthNumber);
			}
			catch(PasswordEncryptionException pxcp) {
				throw new AuthorizationException(pxcp.getMessage(),pxcp);
			}

			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForUpdatePasswordID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, encryptedText);
			psData.setString(2, userName);
			relapi.executeUpdate( psData );
		} 
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage()); 	
		}finally {
		 relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
		return true;

	
     }

     /**
      * Returns the members of one group in result order, or an empty Vector when the group has no
      * members or does not exist.
      */
     Vector getUsers(String groupName) throws AuthorizationException {
		Vector userNameV= new Vector();

		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForUsersForGroupID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,groupName);	

			rs = relapi.executeQuery( psData );

			while (rs.next()) {
					userNameV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
	return userNameV;
     }
    
	/**
	 * Both placeholders take the operation name, so it matches tree rows where the operation is
	 * parent or child; see the query in init for which views qualify.
	 */
	Vector getViewsForOperation(String operationName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		Vector viewV= new Vector();
		ResultSet rs = null;

		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtToGetAllViewsForOperationID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,operationName);	
			psData.setString(2,operationName);	
			
			rs = relapi.executeQuery( psData );

			while (rs.next()) {
					viewV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return viewV;
	}

	/**
	 * Returns distinct users whose groups hold views that include an operation related to this one
	 * in the tree. An empty Vector means none.
	 */
	Vector getUsersForOperation(String operationName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		Vector userV= new Vector();
		ResultSet rs = null;
 
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtToGetAllUsersForOperationID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,operationName);	
			psData.setString(2,operationName);	
			
			rs = relapi.executeQuery( psData );

			while (rs.next()) {
					userV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		return userV;
	}

	

     /**
      * Splits the rows by type and removes from the include list every name that also appears as
      * excluded, so exclusion wins. Example: rows (1,A), (1,B), (0,B) give [A]. Types other than 0
      * and 1 are ignored.
      */
     Vector getOperationsForView(String viewName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;	
		Vector operationAssignedV = new Vector();
		Vector operationExcludedV = new Vector();
		ResultSet rs = null;
		try {
        	psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForOperationsForView_NEW_ID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,viewName);
        	rs = relapi.executeQuery( psData );
				
			while( rs.next() ) {
				if( rs.getInt(1) == OPERTYPE_INCLUDE) {
					operationAssignedV.addElement(rs.getString(2));
				} else if( rs.getInt(1) == OPERTYPE_EXCLUDE ) {
					operationExcludedV.addElement(rs.getString(2));
				}
			}
		
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		for(int i = 0;i<operationExcludedV.size();i++) {
			if (operationAssignedV.contains((String)operationExcludedV.elementAt(i))) {
				// Vector.remove(Object) drops one occurrence. The query is DISTINCT on (type,
				// name), so each name appears at most once in the include list.
				operationAssignedV.remove((String)operationExcludedV.elementAt(i));
			}
		}

		return operationAssignedV;
     }

  	/**
  	 * Collects the same rows as getOperationsForView but keeps both kinds, as name → "1" or "0".
  	 */
  	Hashtable getOperationsForViewInHash(String viewName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;	
		Vector operationAssignedV = new Vector();
		Vector operationExcludedV = new Vector();
		Hashtable result = new Hashtable();
		ResultSet rs = null;
		try {
        	psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForOperationsForView_NEW_ID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,viewName);
        	rs = relapi.executeQuery( psData );
				
			while( rs.next() ) {
				if( rs.getInt(1) == OPERTYPE_INCLUDE) {
					operationAssignedV.addElement(rs.getString(2));
				} else if( rs.getInt(1) == OPERTYPE_EXCLUDE ) {
					operationExcludedV.addElement(rs.getString(2));
				}
			}
		
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		for(int i = 0;i<operationAssignedV.size();i++) {
			result.put((String)operationAssignedV.elementAt(i),"1");
		}

		// Excludes are put after includes, so a name present in both ends as "0". Example: rows
		// (1,A), (1,B), (0,B) give {A=1, B=0}.
		for(int i = 0;i<operationExcludedV.size();i++) {
			result.put((String)operationExcludedV.elementAt(i),"0");
		}

	    return result;
     }

     /**
      * Reads direct entries only, with no tree expansion. Rows come sorted with type 0 first, so
      * for a name stored with both types the later "1" replaces "0", the reverse of
      * getOperationsForViewInHash. Other types are skipped.
      */
     Hashtable getOperationsAssignedForView(String viewName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		Hashtable operationAssignedH = new Hashtable();
		
		try {
        	 psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForOperationsAssignedForView);	
        	 PreparedStatement psData = psDataWrapper.getPreparedStatement();
			      	
			 psData.setString(1,viewName);
			 rs = relapi.executeQuery( psData );

			 while (rs.next()) {
				if(rs.getInt(2) == OPERTYPE_EXCLUDE) {//if operation type is 0 i.e., exclude
					operationAssignedH.put(rs.getString(1),"0");
				}
				else if(rs.getInt(2) == OPERTYPE_INCLUDE) {// if operation type is 1 i.e., include
					operationAssignedH.put(rs.getString(1),"1");
				}
			 }
		
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
           		relapi.returnPreparedStatement(psDataWrapper);							   
		}
	return operationAssignedH;
     }
	    
     /**
      * Direct view assignments of one group, in result order; an empty Vector when there are none.
      */
     Vector getViewsForGroup(String groupName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		Vector viewNamesV= new Vector();
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForViewNamesForGroupID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,groupName);	
			rs = relapi.executeQuery( psData );

			while (rs.next()) {
					viewNamesV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
	return viewNamesV;
     }

     /**
      * Users who reach the view through group membership; see the join in init.
      */
     Vector getUsersForView(String viewName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		Vector userNamesV= new Vector();
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtToGetAllUsersForViewID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,viewName);	
			rs = relapi.executeQuery( psData );
	
			while (rs.next()) {
				userNamesV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return userNamesV;
     }
     
     /**
      * Removes duplicates with Vector.contains and keeps first-seen order, so the cost grows with
      * the square of the row count. Groups with no members do not appear, because the source is
      * UserGroupTable.
      */
     Vector getAllGroupNames() throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		Vector groupNamesV= new Vector();
		ResultSet rs = null;		
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetAllGroupNamesID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			
			rs = relapi.executeQuery( psData );
			
			while (rs.next()) {
				if(!groupNamesV.contains(rs.getString(1))) { // Unique Elements are to be populated
					groupNamesV.addElement(rs.getString(1));
				}
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
	    return groupNamesV;
     }
     
     /**
      * Same duplicate removal as getAllGroupNames, but groups come from view assignments, so a
      * group with views and no members still appears.
      */
     Vector getAllGroupNamesFromViewTable() throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		Vector groupNamesV= new Vector();
		ResultSet rs = null;
	try {
		psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetAllGroupNamesFromViewTableID);
		PreparedStatement psData = psDataWrapper.getPreparedStatement();

		rs = relapi.executeQuery( psData );

		while (rs.next()) {
			if(!groupNamesV.contains(rs.getString(1))) { // Unique Elements are to be populated
				groupNamesV.addElement(rs.getString(1));
			}
		}

	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
	   close(rs);
	   relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return groupNamesV;
     }

     /**
      * A count(*) query returns one row, so the result depends on whether the count is above 0.
      * The final false is reached only if no row comes back.
      */
     boolean isUserNamePresent(String userName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			
			psData.setString(1, userName);
			rs = relapi.executeQuery( psData );

			if(rs.next()) {
				if(rs.getInt(1) >0){
					return true;
				}
				else {
					return false;
				}
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return false;
     }

     /**
      * Hashes the candidate with the same one-way function used on insert and counts rows with
      * that user and hash. Plain-text passwords are never compared.
      */
     boolean isUserPresent(String userName,String authNo) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		String encryptedText = null;
		try {
			try {
				encryptedText = AuthUtil.getOneWayEncryptedText(authNo);
			} catch(PasswordEncryptionException pxcp) {
				throw new AuthorizationException(pxcp.getMessage(),pxcp);
			}

			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentWithPassID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,userName);
			psData.setString(2,encryptedText);
			rs = relapi.executeQuery( psData );

			if(rs.next()) {
				if(rs.getInt(1) >0){              //if count is greater than zero
					return true;
				}
				else {
					return false;
				}
			}
		}
		 catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return false;
	
     }

     /**
      * Checks one user-group pair and returns true when at least one membership row matches.
      */
     boolean isUserNamePresent(String userName,String groupName) throws AuthorizationException {
     	  PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentInGroupID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,userName);
			psData.setString(2,groupName);
			rs = relapi.executeQuery( psData );

			if(rs.next()) {
				if(rs.getInt(1) >0){
					return true;
				}
				else {
					return false;
				}
			}
		}
		catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return false;
     }

     /**
      * Removes the user's password row, every group membership and the UserConfTable row stored
      * under owner "NULL". Conf rows stored under other owners are not touched here.
      */
     void removeUser(String userName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		//removing from the UserPasswordTable
		try {
			psDataWrapper = relapi.fetchPreparedStatement( preparedStmtRemoveUserID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,userName);	

			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		//removing from the UserGroupTable
		psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement( preparedStmtRemoveUserFromGroupTableID );

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,userName);	

			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		//removing from UserConfTable

		psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementToDelFromUserConfTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,userName);	
			// Binds the default owner string, matching what the add-user methods store when no
			// owner is given.
			psData.setString(2,"NULL");
			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		writeToXML();
     }

     /**
      * Null names are rejected before any SQL runs. XML is written only when both the argument and
      * persistDataInXML allow it.
      */
     void removeUserFromGroup(String userName,String groupName,boolean toWriteToXML) throws AuthorizationException {
		if(userName == null || groupName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Unable to remove user/group"));
		}

	 	PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement( preparedStmtRemoveUserFromGroupID );

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,userName);	
			psData.setString(2,groupName);

			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		  relapi.returnPreparedStatement(psDataWrapper);							   
		}

		if(toWriteToXML&&persistDataInXML) {
			writeToXML();
		}
     }

     /**
      * Delegates with owner "NULL" and an XML write. The catch wraps even an
      * AuthorizationException, so the original becomes the cause of a new one.
      */
     void assignUserToGroup(String userName,String groupName) throws AuthorizationException {
		try{
			assignUserToGroup(userName,groupName,"NULL",true);//Default ownername
		}
		catch(Exception ex)
		{
			throw new AuthorizationException(ex.getMessage(),ex);
		}
     }

     /**
      * A null owner is rejected here rather than turned into "NULL"; callers pass the string
      * "NULL" for the default.
      */
     void assignUserToGroup(String userName,String groupName,String ownerName,boolean toWriteToXML) throws AuthorizationException {
		if(userName == null || groupName == null || ownerName == null) { // for ownerName default is NULL
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Unable to assign user to group"));
		}

	 	PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1, userName);
			psData.setString(2, groupName);
			psData.setString(3,ownerName);
			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		  relapi.returnPreparedStatement(psDataWrapper);							   
		}

		if( toWriteToXML&&persistDataInXML) {
			writeToXML();
		}
     }

    /**
     * Inserts one ViewPropertiesTable row per property of the view. Null or empty properties
     * return at once without any write or XML update. One borrowed statement serves every row, and
     * its parameters are cleared after each insert.
     */
    void createAuthorizedView(AuthorizedViewObject view,boolean toWriteToXML) throws AuthorizationException {
		Properties   viewProp;

		if  ((view.getViewProperties() == null) || (view.getViewProperties().size() == 0)){   
			// nothing to store when the view has no properties
			return ;
		}
		else  viewProp = view.getViewProperties();

		// The count is taken once and the loop draws exactly that many names from propertyNames().
		int size = viewProp.size();
		Enumeration enu	= viewProp.propertyNames();

		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewPropTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			for(int i =0 ;i<size;i++) {
		   		String name = (String)enu.nextElement();

		   		String value = viewProp.getProperty(name);

				psData.setString(1, view.getAuthorizedViewName());
				psData.setString(2, name);
				psData.setString(3, value);

				relapi.executeUpdate( psData );

				psData.clearParameters();//just to be sure
			}
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		if(toWriteToXML&&persistDataInXML){
			writeToXML();
		}
     }

     /**
      * Mode depends on the properties: with none, every property row of the view is deleted;
      * otherwise only the listed property names are deleted. XML is written in both cases.
      */
     void removeAuthorizedView(AuthorizedViewObject view)throws AuthorizationException
     {
		PreparedStatementWrapper psDataWrapper = null;
		Properties   viewProp;

		if(view.getViewProperties() == null || view.getViewProperties().size() == 0){
			try {
				psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForDeleteFromViewPropID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();

				psData.setString(1, view.getAuthorizedViewName());
				relapi.executeUpdate( psData );
			} catch(Exception prepare) {
				throw new AuthorizationException(prepare.getMessage(),prepare);
			}finally {
		  		 relapi.returnPreparedStatement(psDataWrapper);							   
			}
		}
		else  {
			viewProp = view.getViewProperties();
			int size = viewProp.size();
			PreparedStatement[] statementArray = new PreparedStatement[size];

			// These statements come from getPreparedStatement, not from the pool, so each one is
			// closed in the finally below with closePS instead of being returned.
			initPreparedStamtForRemoveView(statementArray);

			Enumeration enu	= viewProp.propertyNames();
			for(int i =0 ;i<size;i++) {
		   		// Parameter 1 gets the view name, and the pre-increment moves to parameter 2 for
		   		// the property name.
		   		int colIndex =1;
		  		String name = (String)enu.nextElement();
		  		try{
					statementArray[i].setString(colIndex, view.getAuthorizedViewName());
					statementArray[i].setString(++colIndex, name);
					relapi.executeUpdate( statementArray[i] );
				}catch(Exception prepare) {
					throw new AuthorizationException(prepare.getMessage(),prepare);
				}finally {
				  closePS(statementArray[i]);							   
				}
			}
		}
		writeToXML();// no check if for remove view is there or not in xml 

     }
     /**
      * Fills every slot with a new statement for the remove-view SQL; any failure is wrapped in
      * AuthorizationException with a resource-bundle message.
      */
     private void initPreparedStamtForRemoveView(PreparedStatement[] psArray) throws AuthorizationException
     {
		int size = psArray.length;

		try{
			for(int i =0 ;i<size;i++)
			{
				psArray[i] = relapi.getPreparedStatement(prepareSqlStrForRemoveViewFromViewProp);
			}
					
		} catch(Exception ex) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while getting prepared statment"),ex);
		}					
      }

     /**
      * Delegates with owner "NULL" and an XML write, wrapping any exception.
      */
     void assignViewToGroup(String groupName,String authorizedViewName) throws AuthorizationException
     {
		try {
			assignViewToGroup(groupName,authorizedViewName,"NULL",true);//Default ownername
		}
	    	catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}
     }

     /**
      * The method takes group first, but the insert binds view first to follow the
      * ViewsToGroupTable column order.
      */
     void assignViewToGroup(String groupName,String authorizedViewName,String ownerName,boolean toWriteToXML) throws AuthorizationException
     {
		if(groupName == null || authorizedViewName == null || ownerName == null) {
			throw new AuthorizationException("Unable to assign view to group");
		}

		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewGroupTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1, authorizedViewName);
			psData.setString(2, groupName);
			psData.setString(3,ownerName);
		
			relapi.executeUpdate( psData );
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		if(toWriteToXML&&persistDataInXML) {
			writeToXML();
		}
     }

     /**
      * Deletes one view-group link; writeToXML runs every time, subject only to persistDataInXML.
      */
     void removeViewFromGroup(String groupName,String authorizedViewName) throws AuthorizationException
     {
		if(groupName == null || authorizedViewName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Unable to remove view/group"));
		}

		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtRemoveViewFromGroupID);

			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,authorizedViewName);	
			psData.setString(2,groupName);

			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }

     /**
      * Inserts a child under a parent in OperationsTreeTable and also links the child to every
      * ancestor recorded above the parent. Example: with row (Root,A), adding B under A inserts
      * (A,B) and marks A's rows LEAFNODE=1; adding C under B then inserts (B,C) and (A,C), and
      * Root is skipped.
      */
     void addOperation(String childOperationName,String parentOperationName) throws AuthorizationException {
		if(childOperationName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operation Name is null"));
		}

		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		// check duplicate
		try {

			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTree_1ID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,childOperationName);	
			psData.setString(2, childOperationName);	
			rs = relapi.executeQuery( psData );

			// The lookup matches the name as parent or child, so any row at all means the name is
			// already in the tree.
			if(rs.next() == true) {//if operation is already present 
				// Thrown inside the try, so the catch below wraps it again and keeps its message.
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("OperationName ")+ childOperationName +AdventNetResourceBundle.getInstance().getString(" is already present"));
			}
			
		} catch(Exception prepare)
		{
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
			close(rs);
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}

	
		int parentOperationLeaf=-1;
		int setParentOperationLeaf=-1;
		Vector parent=new Vector();
		// With no parent given, the child hangs under the root name and no leaf flag or ancestor
		// work follows.
		if(parentOperationName == null) {
			parentOperationName = OPERTREE_ROOTNAME;
		} else {
			psDataWrapper = null;

			try {
				psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTreeID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				psData.setString(1,parentOperationName);
				rs = relapi.executeQuery( psData );

				// Collects every parent of the named parent, for copying ancestor links below, and
				// records its LEAFNODE. If the parent has several rows, the last row's flag is
				// used.
				while(rs.next()) {
					String parentOpr = rs.getString(1);
					String childOpr = rs.getString(2);
					if(childOpr.equals(parentOperationName)) {
						parent.addElement(parentOpr);//To handle multiple parents
						parentOperationLeaf = rs.getInt(3);
					}
				}		
			} catch(Exception prepare) {
				throw new AuthorizationException(prepare.getMessage(),prepare);
			}finally {
				close(rs);
				relapi.returnPreparedStatement(psDataWrapper);							   
			}		
			// -1 means the named parent never appears as a child, so it is not in the tree and
			// nothing is inserted.
			if(parentOperationLeaf == -1) {
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No parent defined in operations tree"));
			} else if( parentOperationLeaf == 0 ) {
				setParentOperationLeaf = 1;   //parent now has a child
			}
		}

		psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,parentOperationName);
			psData.setString(2,childOperationName);
			// A new node always starts with flag 0; it changes only when a child is added under
			// it.
			psData.setInt(3,0);
			relapi.executeUpdate( psData );

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}

		// Runs only when the parent's flag was 0. It sets the flag on every row where the parent
		// is the child.
		if( setParentOperationLeaf != -1 ) {
		
			psDataWrapper = null;
			try { 
				psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForUpdateLeafFromOperTreeID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				psData.setInt(1,setParentOperationLeaf);
				psData.setString(2,parentOperationName);

				relapi.executeUpdate( psData );

			} catch(Exception prepare) {
				throw new AuthorizationException(prepare.getMessage(),prepare);
			}
			finally {
				relapi.returnPreparedStatement(psDataWrapper);							   
			}
		}
		// Gives the new child a direct row to each ancestor of its parent, except the root.
		// Because each node gets the same links when it is added, the child ends up linked to all
		// of its non-root ancestors.
		if(parent.size()!=0) {
			for(int i =0;i<parent.size();i++) {
				// the root gets no extra relation
				if(parent.elementAt(i).equals(OPERTREE_ROOTNAME)) {
					continue;
				}
				psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				try {
					psData.setString(1,(String)parent.elementAt(i));
					psData.setString(2,childOperationName);
					psData.setInt(3,0);
					relapi.executeUpdate( psData );

				} catch(Exception prepare) {
						throw new AuthorizationException(prepare.getMessage(),prepare);
				}finally {
					relapi.returnPreparedStatement(psDataWrapper);							   
				}

			}
		}
		writeToXML();
     }

     /**
      * Detaches an operation from its parents, deletes all links of its recorded descendants, and,
      * if it had no children, resets the leaf flag of any parent left childless. XML is written
      * only when both flags allow.
      */
     void removeOperation(String operationName,boolean toWriteToXML) throws AuthorizationException
     {
		if(operationName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operation Name is null"));
		}

		Vector parents=new Vector();
		Vector childs=new Vector();
		boolean isLeaf = false;

		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		String db = null;
		try {
			psDataWrapper =   relapi.fetchPreparedStatement(preparedStmtForCheckLeafID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1,operationName);	
			psData.setString(2,operationName);	
			rs = relapi.executeQuery( psData );

			// isLeaf ends true when the grouped result has at least two rows. The first branch
			// tests isLast, and the other looks ahead with a second next(). An operation's own
			// rows as a child form one group and each child adds another, so two rows mean it has
			// at least one child.
			db = PureServerUtils.getDatabaseName();
			if (db.equalsIgnoreCase( "FIREBIRD")) {
				while (rs.next()){
					if(!rs.isLast()){
						isLeaf = true;
					}
				}
			} else {
				while (rs.next()) {
					if ((rs.next()) == true) {
						isLeaf = true;
					} 
				}
			}	
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    close(rs);
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}

		psDataWrapper = null;
		rs = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTree_1ID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,operationName);	
			psData.setString(2, operationName);	
			rs = relapi.executeQuery( psData );

			// Rows where the operation is parent give its children. Because addOperation links
			// nodes to all non-root ancestors, these include deeper descendants. Rows where it is
			// child give its parents.
			while (rs.next()) {
				String parent;
				parent = rs.getString(1);
				if(parent.equals(operationName)) {
					childs.addElement(rs.getString(2));
				} else if(rs.getString(2).equals(operationName)) {
					parents.addElement(parent);//To handle multiple parents
				}
			}
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    close(rs);
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}

		try {
			// Removes only the parent-to-operation rows, so the operation's own child rows are
			// left for the next loop.
			if(parents != null && parents.size() != 0) {					
			// if parents are present remove the parent & child relation from the tree , keeping the childs of the operationtobe removed intact
				for(int i =0;i<parents.size();i++) {
					psDataWrapper = null;
					try {
						psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForDeleteParentChildFromOperTreeTableID);
						PreparedStatement psData = psDataWrapper.getPreparedStatement();
						psData.setString(1,(String)parents.elementAt(i));
						psData.setString(2,operationName);
						relapi.executeUpdate( psData );

					} catch(Exception prepare) {
						throw new AuthorizationException(prepare.getMessage(),prepare);
					}finally {
				    	relapi.returnPreparedStatement(psDataWrapper);							   
					}
				}
			}
			// Deletes every row that mentions each descendant on either side. This removes the
			// descendant's links to its own children and to its other parents, and also the rows
			// that point back to the operation.
			if(childs != null && childs.size() != 0) {							
			// if childs are present remove the relation for the child also
				for(int i =0;i<childs.size();i++) {
					psDataWrapper = null;
					try {
						psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForDeleteFromOperTreeTableID);
						PreparedStatement psData = psDataWrapper.getPreparedStatement();
						psData.setString(1,(String)childs.elementAt(i));
						psData.setString(2,(String)childs.elementAt(i));
						relapi.executeUpdate( psData );

					} catch(Exception prepare) {
						throw new AuthorizationException(prepare.getMessage(),prepare);
					}finally {
				   		 relapi.returnPreparedStatement(psDataWrapper);							   
					}
				}
			}
			//See if parents becomes leaf
			Vector childsCount = new Vector();
			// Skipped when the operation had children. Otherwise, for each former parent, the row
			// count as parent decides: 0 means it now has no children, and its flag goes back to
			// 0, undoing what addOperation set.
			if(!isLeaf) {
				for(int i = 0; i < parents.size(); i++ ) {
					psDataWrapper = null;
					childsCount.removeAllElements();
					try {
						psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForCheckForUpdateID);
						PreparedStatement psData = psDataWrapper.getPreparedStatement();
						psData.setString(1,(String)parents.elementAt(i));
						rs = relapi.executeQuery( psData );
						while(rs.next()) {
							childsCount.addElement(new Integer(rs.getInt(1)));
						}

					} catch(Exception prepare) {
						throw new AuthorizationException(prepare.getMessage(),prepare);
					}finally {
						close(rs);
				    						relapi.returnPreparedStatement(psDataWrapper);							   
					}
					// The count query has no grouping, so childsCount holds one value; break stops
					// after the first update.
					for(int j=0;j<childsCount.size();j++) {
						if(((Integer)childsCount.elementAt(j)).intValue() == 0 ) {
							psDataWrapper = null;
							try {
								psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForUpdateLeafFromOperTreeID);
								PreparedStatement psData = psDataWrapper.getPreparedStatement();
								psData.setInt(1,0);
								psData.setString(2,(String)parents.elementAt(i));
								relapi.executeUpdate( psData );

							} catch(Exception prepare) {
								throw new AuthorizationException(prepare.getMessage(),prepare);
							}finally {
								   relapi.returnPreparedStatement(psDataWrapper);							   
							}
							break;
						}		
					}
				}
			}
		}
		catch(AuthorizationException ex){
			throw ex;
		}
		catch(Exception ex){
			throw new AuthorizationException(ex.getMessage(),ex);
		}
		if( toWriteToXML && persistDataInXML) {
			writeToXML();
		}
     }

     /**
      * Confirms that the named parent is a recorded parent, then removes the operation with all of
      * its links, not just the link to that parent. An unknown parent, or a null one, raises
      * AuthorizationException.
      */
     void removeOperation(String operationName,String parentOperationName) throws AuthorizationException
     {
		if(operationName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operation Name is null"));
		}
		Vector parents=new Vector();

		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;
		try {

			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForGetParentsID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, operationName);	
			rs = relapi.executeQuery( psData );

			while (rs.next()) {
				parents.addElement(rs.getString(1));
			}
                     
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    close(rs);      
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}

		if(parents.contains(parentOperationName)) {			
			removeOperation(operationName,true);
		}
		else {
			throw new AuthorizationException(operationName+AdventNetResourceBundle.getInstance().getString(" is not a child for ") + parentOperationName);
		}
		writeToXML();
     }		

     /**
      * Maps the boolean to a column value: true stores OPERTYPE_EXCLUDE (0) and false stores
      * OPERTYPE_INCLUDE (1). Example: assignOperationToView("x", "v", true, false) inserts (v, x,
      * 0) and writes no XML.
      */
     void assignOperationToView(String operationName,String authorizedViewName,boolean operationType,boolean toWriteToXML) throws AuthorizationException
     {
		if(operationName == null || authorizedViewName == null) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Cannot assign operation to view.") + AdventNetResourceBundle.getInstance().getString(" operationName/viewname is null"));
		}
		int type = OPERTYPE_INCLUDE;
		if(operationType==true) {
			type = OPERTYPE_EXCLUDE;
		}
		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToViewOperTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, authorizedViewName);
			psData.setString(2,operationName);
			psData.setInt(3,type);
			relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		if( toWriteToXML&&persistDataInXML ) {
			writeToXML();
		}
     }
       
     /**
      * Picks a delete by which argument is null. A null view deletes the operation from all views,
      * a null operation deletes all of the view's entries, and with both given only that pair is
      * removed. When both are null, the first branch runs with a null name.
      */
     public void removeOperationFromView(String operationName,String authorizedViewName,boolean toWriteToXML) throws AuthorizationException
     {
		PreparedStatementWrapper psDataWrapper = null;
		try {
			if( authorizedViewName==null ) { 
				psDataWrapper = relapi.fetchPreparedStatement(preparedStmtRmveOperationNameFromViewID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				psData.setString(1, operationName); 

				relapi.executeUpdate( psData );
			} else if( operationName == null) {
				psDataWrapper = relapi.fetchPreparedStatement(preparedStmtRmveOperationFromViewID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				psData.setString(1, authorizedViewName); 
				relapi.executeUpdate( psData );
			} else {
				psDataWrapper = relapi.fetchPreparedStatement(preparedStmtRemoveOperationFromViewID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				psData.setString(1, authorizedViewName);
				psData.setString(2,operationName);
				relapi.executeUpdate( psData );
			}
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		if(toWriteToXML&&persistDataInXML) {
			writeToXML();
		}
     }

     /**
      * Inserts one named-view to authorized-view pair without checking whether it already exists,
      * then writes XML.
      */
     public void addNamedAuthView(String namedViewName,String authorizedViewName) throws AuthorizationException
     {
		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToNamedViewToAuthViewTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			psData.setString(1, namedViewName);
			psData.setString(2, authorizedViewName);

			relapi.executeUpdate( psData );
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		writeToXML();
     }

     /**
      * Adds each name only when the count query finds no existing pair, so repeat calls do not
      * duplicate rows. Each added pair goes through the single-pair method, which writes XML once
      * per pair; an empty Vector writes nothing.
      */
     public void addNamedAuthView(String namedViewName,Vector authorizedViewNames) throws AuthorizationException {
		
		for(int i=0;i<authorizedViewNames.size();i++) {
			PreparedStatementWrapper psDataWrapper = null;
			ResultSet rs = null;
			try {
				psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForCheckForAddToNamedViewToAuthViewTableID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();
				String authorizedViewName = (String)authorizedViewNames.elementAt(i);
			
				psData.setString(1, namedViewName);
				psData.setString(2, authorizedViewName);
				
				rs =relapi.executeQuery( psData );

				if(rs.next()) { //To check if the namedview already exist in the table
					int value = rs.getInt(1);
					if (value <= 0) {//if not exist
						addNamedAuthView(namedViewName,authorizedViewName);
					} 
				}
			} catch(Exception prepare) {
				throw new AuthorizationException(prepare.getMessage(),prepare);
			} finally {
				close(rs);
				relapi.returnPreparedStatement(psDataWrapper);							   
			}
		}
     }

	/**
	 * Builds one OperationObject per tree row, so an operation linked to several ancestors appears
	 * once for each row. Leaf status comes from a second query per row: any row naming the
	 * operation as parent means it is not a leaf.
	 */
	public Vector getAllOperations() throws AuthorizationException {
		Vector operationObjectV = new Vector();
		Vector parentOperationV = new Vector();
		Vector operationNameV = new Vector();
		
		PreparedStatementWrapper psDataWrapper = null;
		ResultSet rs = null;

		try {//get all operations from the table
			psDataWrapper = relapi.fetchPreparedStatement(preparedStmtForAllOperationsID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();

			rs = relapi.executeQuery( psData );

			while (rs.next()) {
				// Columns 1 and 2 of the select-all are read as parent and child, which assumes
				// the tree table's column order.
				parentOperationV.addElement(rs.getString(1));
				operationNameV.addElement(rs.getString(2));
			}
		}catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

		psDataWrapper = null;
		rs = null;

		for(int i = 0; i< operationNameV.size(); i++) {
			OperationObject obj = new OperationObject();

			obj.setParentName((String)parentOperationV.elementAt(i));
			String operationName = (String)operationNameV.elementAt(i);
			obj.setOperationName(operationName);

			try {
				psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtForCheckForUpdateID);
				PreparedStatement psData = psDataWrapper.getPreparedStatement();

				psData.setString(1, operationName);	
				rs = relapi.executeQuery( psData );

				while (rs.next()) {
					if(rs.getInt(1) > 0) {
						obj.setIsLeaf(false);
					} else {
						obj.setIsLeaf(true);
					}
				}
			}catch(Exception prepare) {
				throw new AuthorizationException(prepare.getMessage(),prepare);
			}finally {
				close(rs);
				relapi.returnPreparedStatement(psDataWrapper);							   
			}
			operationObjectV.addElement(obj);
		}
	return operationObjectV;
     }
	
     /**
      * Deletes only the membership row that matches owner, user and group together.
      */
     void removeOwnerFromGroup(String ownerName, String userName, String groupName) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForGroupWithGroupID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);
			psData.setString(2,userName);
			psData.setString(3,groupName);
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }
     
	/**
	 * Deletes every membership row created under the owner, for all users and groups.
	 */
	void removeOwnerFromGroup(String ownerName) throws AuthorizationException {
        PreparedStatementWrapper psDataWrapper = null;
		try {		
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForGroupID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);	
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }
     
	/**
	 * Deletes the single view-group link stored under this owner.
	 */
	void removeOwnerFromView(String ownerName, String viewName, String groupName) throws AuthorizationException {
        PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForViewWithGroupID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);
			psData.setString(2,viewName);
			psData.setString(3,groupName);	
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }

	/**
	 * Deletes all view-group links stored under this owner.
	 */
	void removeOwnerFromView(String ownerName) throws AuthorizationException {
        PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForViewID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);	
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }

	/**
	 * Deletes the password row for the user only when it was created under this owner. Group and
	 * conf rows are left alone.
	 */
	void removeOwnerFromUser(String ownerName, String userName) throws AuthorizationException {
        PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForUserID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);	
			psData.setString(2,userName);	
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }
     
	/**
	 * Deletes every password row stored under the owner.
	 */
	void removeOwnerFromUser(String ownerName) throws AuthorizationException {
        PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1,ownerName);	
			relapi.executeUpdate( psData );
		}
			catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		    relapi.returnPreparedStatement(psDataWrapper);							   
		}
		writeToXML();
     }

     /**
      * Direct groups for one view, in result order.
      */
     Vector getAllGroupsForView(String viewName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
		Vector groupV = new Vector();
		ResultSet rs = null;
	try {
	    psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtForGettingGroupsForViewID);
	    PreparedStatement psData =  psDataWrapper.getPreparedStatement();
		
	    psData.setString(1,viewName);	
	    rs = relapi.executeQuery( psData );

		while(rs.next()){
			groupV.addElement(rs.getString(1));
		}
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
	    close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}

		return groupV;
     }
     
     /**
      * Returns keys status, passwordexpirytime, userexpirytime, passwdage and userage. The two
      * expiry times are turned into days left by toDays. If several rows match, the last one wins;
      * if none match, the table is empty.
      */
     Hashtable getAllAttributes(String userName, String domainName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	Hashtable userAttribTable = new Hashtable();
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementToGetUserAttributesID);
		PreparedStatement psData = psDataWrapper.getPreparedStatement();
		
		psData.setString(1, userName);
		psData.setString(2, domainName);
		rs = relapi.executeQuery( psData );

		while (rs.next() ) {
			long passwordExpiryTime=0;
			long userExpiryTime=0;
			//We store the expiration time in miliseconds which is getting truncated in TIMESTEN
			//So for TimesTen, it is read as a string
			if (databaseName.equals("TIMESTEN")) {
				String pswdExpiryTime = rs.getString(2);
				String usExpiryTime = rs.getString(3);
				if (pswdExpiryTime != null) {
					passwordExpiryTime = Long.parseLong(pswdExpiryTime);
				}
				if (usExpiryTime != null) {
					userExpiryTime = Long.parseLong(usExpiryTime);
				}
			} else {
				passwordExpiryTime = rs.getLong(2);
				userExpiryTime = rs.getLong(3);
			}
			int passwordAge = rs.getInt(4);
			int userAge = rs.getInt(5);

			Integer PWState = toDays(passwordExpiryTime);
			Integer UState = toDays(userExpiryTime);
			
			Integer PWAge = new Integer(passwordAge);
			Integer UAge = new Integer(userAge);

			userAttribTable.put("status", rs.getString(1));
			userAttribTable.put("passwordexpirytime", PWState );
			userAttribTable.put("userexpirytime", UState);
			userAttribTable.put("passwdage", PWAge);
			userAttribTable.put("userage", UAge);
		}

	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return userAttribTable;
     }

     /**
      * Turns an absolute expiry time into whole days. 0 means never and returns 0. Future times
      * round up: 36 hours ahead gives 1 + 1 = 2, and under a day gives 1. Past times truncate
      * toward zero: 36 hours ago gives -1, and 12 hours ago gives 0, which becomes -1.
      */
     Integer toDays(long timeInMillis) {
	int days=0;
	if ( timeInMillis == 0)  { //Means never expires
		return  new Integer(0);
	}

	if (timeInMillis > System.currentTimeMillis()) { //expiration time greater than current time
		
		days = (int)((timeInMillis - System.currentTimeMillis())/DAY_IN_MILLI_SECONDS);
		if (days == 0) {	//Expiration time less than 1 day so returns 1
			days = 1;
		} else {
			days = days + 1;		
		}
	} else {
		days = (int)((timeInMillis - System.currentTimeMillis())/DAY_IN_MILLI_SECONDS);
		if (days == 0) {
			days = -1;
		}
	}
	return new Integer (days);
      }
	
     /**
      * Updates status only for the matching user and owner pair; if no row matches, nothing
      * changes and no error is raised.
      */
     void setUserStatus(String userName, String status, String ownerName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForUpdateUserStatusID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		
		psData.setString(1, status);
		psData.setString(2, userName);
		psData.setString(3, ownerName);		
		relapi.executeUpdate( psData );
	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	writeToXML();
     }

     /**
      * A positive age sets the expiry to now plus that many days. Example: 30 adds 30 × 86,400,000
      * = 2,592,000,000 ms. An age of 0 or less stores expiry 0, meaning never, together with the
      * age as given.
      */
     void setPasswdAge( String userName, String ownerName, int passwordAge ) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		long expirationTime=0;
		if (passwordAge > 0) {
			expirationTime = System.currentTimeMillis() + (passwordAge * DAY_IN_MILLI_SECONDS);
		}
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForUpdatePasswdAgeToUserConfTableID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setLong(1, expirationTime);
		psData.setInt(2, passwordAge );
		psData.setString(3,userName);
		psData.setString(4, ownerName);
		relapi.executeUpdate( psData );
	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	writeToXML();
     }
     
     /**
      * Returns the status of the last matching row, or null when the user and owner pair has no
      * conf row.
      */
     String getUserStatus(String userName, String ownerName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	String status = null;
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementToGetUserStatusID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		
		psData.setString(1, userName);
		psData.setString(2, ownerName);		
		rs = relapi.executeQuery( psData );
		while (rs.next()) {
			status = rs.getString(1);
		}
	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
		
	return status;
     }

     /**
      * Maps each user name to the absolute expiry time in milliseconds for accounts with an age
      * limit that are not yet marked expired. A user stored under several owners keeps the last
      * row read.
      */
     Hashtable getUserExpirationTable() throws AuthorizationException { 
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;
	Hashtable userExpiry = new Hashtable();
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtForGetUserAndExpirationID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			String userName = rs.getString(1);
			long endTime=0;
			//We store the expiration time in miliseconds which is getting truncated in TIMESTEN
			//So for TimesTen, it is read as a string
			if (databaseName.equals("TIMESTEN")) {
				String usExpiryTime = rs.getString(2);
				if (usExpiryTime != null) {
					endTime = Long.parseLong(usExpiryTime);
				}
			} else {
				endTime = rs.getLong(2);
			}
			userExpiry.put(userName, new Long(endTime));
		}
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return userExpiry;
     }

     /**
      * Delegates with the default owner string "NULL".
      */
     void setUserExpirationTime(String userName, int days) throws AuthorizationException {
		setUserExpirationTime(userName,days,"NULL");
     }

     /**
      * Same arithmetic as setPasswdAge: positive days give now plus days × 86,400,000 ms, and 0 or
      * less stores 0, meaning never. The days value is stored in USERAGE.
      */
     void setUserExpirationTime(String userName, int days,String ownerName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		long expirationTime=0;
		if (days > 0) {
			expirationTime = System.currentTimeMillis() + (days * DAY_IN_MILLI_SECONDS);
		}
        	psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForSetExpirationID);
		PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setLong(1, expirationTime);
		psData.setInt(2, days);
		psData.setString(3, userName);
		psData.setString(4, ownerName);	
		relapi.executeUpdate( psData );
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	writeToXML();
     }

     /**
      * Returns the first matching row's raw millisecond value, or 0 when no row matches. For the
      * named database a null string also gives 0.
      */
     long getUserExpirationTime(String userName, String ownerName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForGetExpirationID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, userName);
		psData.setString(2, ownerName);

		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			//We store the expiration time in miliseconds which is getting truncated in TIMESTEN
			if (databaseName.equals("TIMESTEN")) {
				String usExpiryTime = rs.getString(1);
				if (usExpiryTime != null) {
					return Long.parseLong(usExpiryTime);
				} else {
					return 0;
				}
			}
			return rs.getLong(1);
		}
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}		
	return 0;
     }

	/**
	 * Writes the descriptive name into every UserConfTable row for the user, whatever the owner.
	 * The add-user methods call it with the user name itself.
	 */
	public void populateDescriptiveName(String userName, String descriptiveName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(prepareStmtForSettingDescriptiveNameID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, descriptiveName);
			psData.setString(2, userName);
			relapi.executeUpdate( psData );		
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
			relapi.returnPreparedStatement(psDataWrapper);							   
		}
	}

	/**
	 * Returns the first row's descriptive name, or null when the user has no conf row.
	 */
	public String queryDescriptiveName(String userName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;
	String descriptiveName = null;
		try {
			psDataWrapper =  relapi.fetchPreparedStatement(prepareStmtForGettingDescriptiveNameID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, userName);
			rs = relapi.executeQuery( psData );
			if(rs.next()){
				descriptiveName = rs.getString(1);
			}		
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
			close(rs);
			relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return descriptiveName;
	}

	/**
	 * Deletes the view's group links, then its named-view mappings, then its properties, each with
	 * its own borrowed statement, and writes XML at the end. ViewToOperationsTable entries are not
	 * touched here.
	 */
	public void removeAuthorizedView(String authorizedViewName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtforDeletefromViewsToGroupID);
		PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, authorizedViewName);
		relapi.executeUpdate( psData );
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
		   relapi.returnPreparedStatement(psDataWrapper);							   
		}

	PreparedStatementWrapper psDataWrapper1 = null;
	try {
		psDataWrapper1 =  relapi.fetchPreparedStatement(preparedStmtforNamedViewToAuthViewID);
		PreparedStatement psData = psDataWrapper1.getPreparedStatement();
		psData.setString(1, authorizedViewName);
		relapi.executeUpdate( psData );
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
	    relapi.returnPreparedStatement(psDataWrapper1);							   
	}
	
	PreparedStatementWrapper psDataWrapper2 = null;
	try {
		psDataWrapper2 =  relapi.fetchPreparedStatement(preparedStatementForDeleteFromViewPropID);
		PreparedStatement psData = psDataWrapper2.getPreparedStatement();
		psData.setString(1, authorizedViewName);
		relapi.executeUpdate( psData );
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
	   relapi.returnPreparedStatement(psDataWrapper2);							   
	}
	writeToXML();
     }

     /**
      * Users reaching the view through groups. The view must have at least one property row to
      * match.
      */
     public Vector getAllUsersForAuthorizedView(String authorizedViewName) throws AuthorizationException {
	Vector userv = new Vector();
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;

	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtforGetAllUsersForAuthViewID);	
		PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, authorizedViewName);

		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			userv.addElement(rs.getString(1));
		}
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return userv;
     }

	/**
	 * Users who reach any authorized view mapped into the custom view scope, through groups;
	 * distinct names only.
	 */
	public Vector getAllUsersForCustomView(String customViewName) throws AuthorizationException {
	Vector userv = new Vector();
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;

	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtforGetAllUsersID );	
		PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, customViewName);
			
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			userv.addElement(rs.getString(1));
		}
	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return userv;
	}

      /**
       * Named views reachable from a group through its views that have properties; distinct names
       * only.
       */
      public Vector getCVScopeForGroup(String groupName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	Vector namedV = new Vector();
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForNamedViewsForGroupID );
      	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, groupName);
		
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			namedV.addElement(rs.getString(1));
		}

	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return namedV;
     }

	/**
	 * Every distinct named view stored in the mapping table.
	 */
	public Vector getAllCustomViewScope() throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	Vector customViewV = new Vector();
	ResultSet rs = null;

	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtforGetAllNamedViewsID);
	PreparedStatement psData = psDataWrapper.getPreparedStatement();
			
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			customViewV.addElement(rs.getString(1));
		}
	}catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		   close(rs);
		   relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return customViewV;
      }

	 /**
	  * Named views reachable from the user through group, view and property rows.
	  */
	 public Vector getCVScopeForUser(String userName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	Vector namedViewV = new Vector();
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForNamedViewsForUserID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, userName);
		
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			namedViewV.addElement(rs.getString(1));
		}

	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	 }finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return namedViewV;
     }

     /**
      * Authorized views that the user can reach and that also belong to the given custom view
      * scope.
      */
     public Vector getCommonViews(String userName, String customViewName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	Vector namedViewV = new Vector();
	ResultSet rs = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForGetViewsForUserID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		
		psData.setString(1, userName);
		psData.setString(2, customViewName);
		
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			namedViewV.addElement(rs.getString(1));
		}

	} catch(Exception prepare) {
		prepare.printStackTrace();
		throw new AuthorizationException(prepare.getMessage(),prepare);
	 }finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return namedViewV;
     }

	 /**
	  * Removes all mappings of the scope through executeTheStatement, then writes XML.
	  */
	 public void removeCVScope(String customViewScopeName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForRemoveNamedViewAllID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, customViewScopeName);	
		relapi.executeTheStatement( psData );
	}catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	writeToXML();
	}

	 /**
	  * Removes one view from the scope, leaving the scope's other mappings in place.
	  */
	 public void removeViewFromCVScope(String customViewScopeName,String viewName) throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForRemoveNamedViewID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		psData.setString(1, customViewScopeName);	
		psData.setString(2, viewName);	
		relapi.executeTheStatement( psData );
	}catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	writeToXML();
	}

	 /**
	  * Authorized views mapped into the scope, in result order.
	  */
	 public Vector getViewsForCVScope(String customViewScopeName) throws AuthorizationException {
		Vector namedViewV = new Vector();
		ResultSet rs = null;
		PreparedStatementWrapper psDataWrapper = null;

		try {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForGetViewsForCVScopeID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, customViewScopeName);	
			rs =relapi.executeQuery(  psData);

			while (rs.next()) {
				namedViewV.addElement(rs.getString(1));
			}

		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
			close(rs);
			relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return namedViewV;
	 }

	/**
	 * Named views that include the given authorized view.
	 */
	public  Vector getCVScopeForView(String authorizedViewName) throws AuthorizationException {
		Vector namedV = new Vector();
		ResultSet rs = null;
		PreparedStatementWrapper psDataWrapper = null;

		try  {
			psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForGetCVScopeForViewID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, authorizedViewName);	
			rs = relapi.executeQuery(  psData);

			while (rs.next()) {
				namedV.addElement(rs.getString(1));
			}
		} catch(Exception prepare) {
			throw new AuthorizationException(prepare.getMessage(),prepare);
		}finally {
			close(rs);
          		 	relapi.returnPreparedStatement(psDataWrapper);							   
		}
		return namedV;
     }

	/**
	 * Distinct view names taken from ViewPropertiesTable, so a view with no properties is not
	 * listed.
	 */
	public Vector getAllAuthorizedViews() throws AuthorizationException {
	PreparedStatementWrapper psDataWrapper = null;
	ResultSet rs = null;
	Vector authViews = new Vector();
	try {
		psDataWrapper =  relapi.fetchPreparedStatement(preparedStmtforGetAllAuthorizedViewsID);
        	PreparedStatement psData = psDataWrapper.getPreparedStatement();
		rs = relapi.executeQuery( psData );

		while(rs.next()) {
			authViews.addElement(rs.getString(1));
		}

	} catch(Exception prepare) {
		throw new AuthorizationException(prepare.getMessage(),prepare);
	}finally {
		close(rs);
		relapi.returnPreparedStatement(psDataWrapper);							   
	}
	return authViews;
     }


	/**
	 * A generic lookup driven by an array: slot 3 holds the query number as a decimal string, and
	 * slots 0 to 2 hold arguments whose null or non-null pattern must match that case. A
	 * mismatched pattern or an unknown number returns null; an empty array returns null at once.
	 * Rows come back in one flat Vector.
	 */
	public Vector getStatementsForGet(String[] paramData ) throws AuthorizationException {
		if( paramData.length==0 ) return null;
		int i;
		try {
			// An array shorter than four, or a non-numeric slot 3, throws here and is wrapped by
			// the final catch into AuthorizationException.
			switch(Integer.valueOf(paramData[3]).intValue()){
				case 1:
					// Case 1: user and operation. Each row adds three entries in turn: view name,
					// property name, property value.
					if( (paramData[0]!=null) && (paramData[1]!=null) && (paramData[2]==null) ) {
						// Vector 0 username 1 operation(OR condn)
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForViewNameForUserNameAndOperationID);
							PreparedStatement psData = psDataWrapper.getPreparedStatement();

							psData.setString(1, paramData[0]);
							psData.setString(2, paramData[1]);
							psData.setString(3, paramData[1]);
							rs =  relapi.executeQuery( psData );	
							if( rs != null) {
								while (rs.next()) {
									for( i = 1;i<=3;i++) {
										vec.addElement(rs.getString(i));
									}
								}
							}
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
							close(rs);
							relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}	
					return null;
				case 2:
					// Case 2: user, operation and named view; all three must be set. Adds one view
					// name per row.
					if( (paramData[0]!=null) && (paramData[1]!=null) && (paramData[2]!=null) ) {
						// Vector 0 username 1 operation(OR condn) 2 Namedview
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForViewNameForUserOperationNamedViewID);
							PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							psData.setString(2, paramData[1]);
							psData.setString(3, paramData[1]);
							psData.setString(4, paramData[2]);

							rs = relapi.executeQuery( psData );

							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}

						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
						    close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 3:
					// Case 3: user and named view in slots 0 and 1. Adds child operation names.
					if( (paramData[0]!=null) && (paramData[1]!=null) && (paramData[2]==null) ) {
						// Vector 0 username  
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForOperationsForUserAndCustomID);
							PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							psData.setString(2, paramData[1]);
							rs = relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
						      close(rs);
							relapi.returnPreparedStatement(psDataWrapper);							   
						}			    
						return vec;
					}	
					return null;
				case 4:
					// Case 4: user only. The query returns child and parent, but only the child
					// (column 1) is added.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						// Vector 0 username	
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForOperationsForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							rs = relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
						    	close(rs);
							relapi.returnPreparedStatement(psDataWrapper);							   
						}			    
						return vec;	
					}
					return null;	
				case 5:
					// Case 5: user and named view. Adds view names that the user reaches within
					// that scope.
					if( (paramData[0]!=null) && (paramData[1]!=null) && (paramData[2]==null) ) {
						// Vector 0 username  	
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForViewNameForUserAndCustomID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							psData.setString(2, paramData[1]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}

						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
						    close(rs);
						    relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}	
					return null;
				case 6 :
					// Case 6: user only. Adds the view names the user reaches through groups.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						// Vector 0 username				
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForViewNameAndOperationForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}	
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
		     				close(rs);
							relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 7:

					// Case 7: user only. Same group-to-view lookup as case 6, with the view column
					// unqualified.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 username
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAuthViewNameForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}	
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
		    					close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}	
						return vec;
					}	
					return null;
				case 8:
					// Case 8: slot 0 is bound as an authorized view name, and the result lists the
					// named views that contain it.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 username
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForNamedViewNameForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}	
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
		         				close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 9:
					// Case 9: user only. Each row adds three entries: view, property name, value.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 username
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
						        psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAuthAndNamedViewNameForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
							psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									for( i = 1;i<=3;i++) {
										vec.addElement(rs.getString(i));
									}
								}
							}	
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
		        					close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 10:
					// Case 10: user only. Adds the user's group names.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 username
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForGroupNamesForUserID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
      		                             	psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}	
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
		        					close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 11:
					// Case 11: group only. Each row adds three entries: view, property name,
					// value.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 groupname
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForViewPropnamePropvalForGroupNameID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
		                             		psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
		
							if( rs != null) {
								while (rs.next()) {
                                                            for( i=1; i<=3; i++)
									vec.addElement(rs.getString(i));
								}
							}
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
								close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 12:
					// Case 12: view only. Adds the first three columns of each property row, which
					// with the insert order are view, property name, value.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
						//Vector 0 viewname
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForPropnamePropvalForViewNameID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
       		                	 		 psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
		
							if( rs != null) {
								while (rs.next()) {
									for( i = 1;i<=3;i++) {
										vec.addElement(rs.getString(i));
									}
								}
							}
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
								close(rs);
          							relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 13:
					// Case 13: group only. Adds that group's view names.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
                                                //Vector 0 groupname
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForViewNamesForGroupID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
		                            	    psData.setString(1, paramData[0]);
							rs =  relapi.executeQuery( psData );
		
							if( rs != null) {
								while (rs.next()) {
									vec.addElement(rs.getString(1));
								}
							}
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
								close(rs);
          							relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 14:
					// Case 14: user only. Each row adds two entries, child then parent, for
					// exclude-type entries.
					if( (paramData[0]!=null) && (paramData[1]==null) && (paramData[2]==null) ) {
                                                //Vector 0 username
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForExcludedOperationsID);
        						PreparedStatement psData = psDataWrapper.getPreparedStatement();
       		                            	    psData.setString(1,paramData[0]);
							rs =  relapi.executeQuery( psData);

							if( rs != null) {
								while (rs.next()) {
									for( i = 1;i<=2;i++) {
										vec.addElement(rs.getString(i));
									}
								}
							}
						}catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
								close(rs);
          							relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				case 15:
					// Case 15: user and operation, with the operation bound twice. Adds view names
					// granted through include-type entries.
					if( (paramData[0]!=null) && (paramData[1]!=null) && (paramData[2]==null) ) {
						// Vector 0 username 1 operation(OR condn)
						PreparedStatementWrapper psDataWrapper = null;
						ResultSet rs = null;
						Vector vec = new Vector();
						try {
							psDataWrapper =  relapi.fetchPreparedStatement(preparedStatementForViewNameForUserNameAndOperation_1ID);
							PreparedStatement psData = psDataWrapper.getPreparedStatement();

							psData.setString(1, paramData[0]);
							psData.setString(2, paramData[1]);
							psData.setString(3, paramData[1]);
							rs = relapi.executeQuery(  psData);	
							if( rs != null) {
								while (rs.next()) {
                                                                vec.addElement(rs.getString(1));
								}
							}
						} catch(Exception prepare) {
							throw new AuthorizationException(prepare.getMessage(),prepare);
						}finally {
                        			        close(rs);
          						relapi.returnPreparedStatement(psDataWrapper);							   
						}
						return vec;
					}
					return null;
				default : return null;
			}
		}catch(AuthorizationException Ea)
		{
			throw Ea; 	
		}
		catch (Exception e) 
		{
			throw new AuthorizationException(e.getMessage(),e); 	
		}
	}
     
     /**
      * Closes a ResultSet if present and swallows any error, so a close failure inside a finally
      * block cannot hide the original exception.
      */
     void close(ResultSet rs) {
		try {
			if(rs != null) {
				rs.close();
			}
		}catch(Exception e) {
			// ignored
		}
     }

     /**
      * Closes an unpooled statement if present and swallows errors; removeAuthorizedView uses it
      * for the statements it creates itself.
      */
     void closePS(PreparedStatement ps) {
		try {
			if(ps != null) {
				ps.close();
			}
		}catch(Exception e) {
			// ignored
		}
     }

     /**
      * Runs the XML writer only when persistDataInXML is true. A failure keeps only the message,
      * prefixed from the resource bundle.
      */
     void writeToXML() throws AuthorizationException {
		try {
			if( persistDataInXML ) {
				authXmlWriter.writer();
			}   
		}catch(Exception e) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while writing to XML ") + e.getMessage());
		}
     }

     /**
      * Runs the XML writer whatever persistDataInXML says, so it rewrites the XML even while this
      * instance is set to database-only writes.
      */
     void updateXML() throws AuthorizationException {
		try {
			authXmlWriter.writer();
		}catch(Exception e) {
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while writing to XML ")+ e.getMessage());
		}
     }
}
