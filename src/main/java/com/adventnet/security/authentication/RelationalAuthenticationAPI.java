/*
 * Reads and updates user records in UserPasswordTable and UserConfTable through a shared
 * RelationalAPI. init prepares five SQL statements once and keeps their IDs in static fields. Each
 * lookup then borrows its statement by ID, binds parameters, copies the rows into a Hashtable or
 * boolean, and hands the statement back in a finally block. init must run before any lookup,
 * because until then the static IDs hold their default of zero. setUserStatus writes the database
 * first and then the XML store through authXmlWriter, so a failed update never reaches the XML
 * write.
 */
package com.adventnet.security.authentication;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.RelationalAuthObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

class RelationalAuthenticationAPI extends RelationalAuthObject
{
    /**
     * Statement IDs are static, so every instance shares them and each call to init overwrites
     * them.
     */
    static int preparedStatementToGetUserPasswdID;
    static int preparedStatementToGetAllUserAttributesID;    
    static int preparedStatementToSetUserStatusID;    
    static int preparedStatementToGetAllUserStatusID;

    static int preparedStmtIsUserNamePresentID;
    

    /**
     * Returns the relapi field inherited from RelationalAuthObject.
     */
    public RelationalAPI getAuthRelationalAPI(){
        
        return super.relapi;
    }

    public void init(RelationalAPI relapi){

        
        try{
            // Any exception here or in the preparations below is printed and swallowed, so IDs not
            // reached keep their earlier values.
            super.init(relapi);
            
            StringBuffer sb = new StringBuffer();
            // select * is read by position in getUserAndPasswords, so that method depends on the
            // column order of UserPasswordTable.
            sb.append(new String("select * from UserPasswordTable"));
            sb.append(" where USERNAME=?");

            preparedStatementToGetUserPasswdID = relapi.getPreparedStatementID(sb.toString());

            sb = new StringBuffer();
            sb.append(new String("select STATUS,PASSWORDEXPIRYTIME, USEREXPIRYTIME from UserConfTable"));
            sb.append(" where USERNAME=? AND OWNERNAME=? ");       
            preparedStatementToGetAllUserAttributesID = relapi.getPreparedStatementID(sb.toString());

            sb = new StringBuffer();
            sb.append(new String("update UserConfTable set STATUS=?"));
            sb.append(" where USERNAME=? AND OWNERNAME=? ");       
            preparedStatementToSetUserStatusID = relapi.getPreparedStatementID(sb.toString());

            sb = new StringBuffer();
            sb.append(new String("select USERNAME, STATUS from UserConfTable"));
            preparedStatementToGetAllUserStatusID = relapi.getPreparedStatementID(sb.toString());

            sb = new StringBuffer();
            sb.append(new String("select count(*) from UserPasswordTable"));
            sb.append(" where USERNAME=?");
            preparedStmtIsUserNamePresentID = relapi.getPreparedStatementID(sb.toString());
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Counts the rows with this name: true when the count is above 0, false for a zero count or an
     * empty result. Any failure, including from fetching the statement, is rethrown as
     * AuthorizationException.
     */
    boolean isUserNamePresent(String userName) throws AuthorizationException
    {
        ResultSet rs = null;
        PreparedStatementWrapper pstmtWrap = null;
        try {
            pstmtWrap = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentID);
            PreparedStatement pstmt = pstmtWrap.getPreparedStatement();
            pstmt.setString(1, userName);
            rs = relapi.executeQuery(pstmt);
            if (rs.next() && rs.getInt(1) > 0) {
                return true;
            } else {
                return false;
            }
        }catch (Exception ex) {
            throw new AuthorizationException(ex.getMessage(), ex);
        } finally {
            try { if (rs != null) { rs.close(); } } catch (Exception e) {}
            relapi.returnPreparedStatement(pstmtWrap);            
        }
    }

    /**
     * Maps column 1 to column 2 for each matching row, so a later row with the same key replaces
     * an earlier one. No match gives an empty table, not null.
     */
    public Hashtable getUserAndPasswords(String userName) throws AuthenticationException{            
        Hashtable userPasswdTable=new Hashtable();
        // The fetch sits outside the try, so a failure here is not wrapped in
        // AuthenticationException.
        PreparedStatementWrapper pstmtWrap = relapi.fetchPreparedStatement(preparedStatementToGetUserPasswdID);
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{    
            ps = pstmtWrap.getPreparedStatement();
            ps.setString(1,userName);
            rs=relapi.executeQuery(ps);
            while(rs.next()){
                userPasswdTable.put(rs.getString(1),rs.getString(2));
            }
        }catch(Exception e){
            throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while getting information from database ")+e.getMessage());                
        }finally{
            try{
                if(rs!=null)
                    rs.close();
            }catch(Exception e){}            
            relapi.returnPreparedStatement(pstmtWrap);                                 
        }
        return userPasswdTable;
    }
    /**
     * Fills the keys "status", "passwordexpirytime" and "userexpirytime". If several rows match,
     * the last row's values win, and no match gives an empty table.
     */
    public Hashtable getAllUserAttributes(String userName,String ownerName) throws AuthenticationException{
        PreparedStatementWrapper pstmtWrap = relapi.fetchPreparedStatement(preparedStatementToGetAllUserAttributesID);
        Hashtable userAttrTable=new Hashtable();
        ResultSet rs = null;
        PreparedStatement ps = null; 
        try {
            ps = pstmtWrap.getPreparedStatement();
            ps.setString(1,userName);
            ps.setString(2,ownerName);
            rs=relapi.executeQuery(ps);
            while(rs.next()){
                long passwordExpiryTime = 0l;
                long userExpiryTime = 0l;
                // databaseName is inherited. For TIMESTEN the expiry columns are read as text and
                // parsed: a null stays 0, and non-numeric text throws NumberFormatException, which
                // is wrapped below. Other databases use getLong, which by JDBC returns 0 for SQL
                // NULL.
                if(databaseName.equals("TIMESTEN")) {    
                    String pwdExpTime = rs.getString(2);//PASSWORDEXPIRYTIME
                    if(pwdExpTime != null) {
                        passwordExpiryTime = Long.parseLong(pwdExpTime);
                    }
                    String userExpTime = rs.getString(3);//USEREXPIRYTIME
                    if(userExpTime != null) {
                        userExpiryTime = Long.parseLong(userExpTime);
                    }
                }
                else { 
                    passwordExpiryTime = rs.getLong(2);
                    userExpiryTime = rs.getLong(3);
                }
		Long pwdExpLong = new Long(passwordExpiryTime);
		Long userExpLong = new Long(userExpiryTime);
                // Hashtable refuses null values, so a NULL STATUS raises NullPointerException,
                // which becomes an AuthenticationException.
                userAttrTable.put("status",rs.getString(1));//STATUS
                userAttrTable.put("passwordexpirytime",pwdExpLong);//PASSWORDEXPIRYTIME
                userAttrTable.put("userexpirytime",userExpLong);//USEREXPIRYTIME
            }
        }catch(Exception e){            
            e.printStackTrace();                
            throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while getting information from database ")+e.getMessage());                                            
        }finally{
            try{
                if(rs!=null)
                    rs.close();
            }catch(Exception e){}            
            relapi.returnPreparedStatement(pstmtWrap);                                 
        }        
        return userAttrTable;
    }


    /**
     * Maps each USERNAME in UserConfTable to its STATUS. A NULL in either column makes
     * Hashtable.put throw, and the catch turns that into an AuthenticationException.
     */
    public Hashtable getAllUserStatus() throws AuthenticationException{        
        PreparedStatementWrapper pstmtWrap = relapi.fetchPreparedStatement(preparedStatementToGetAllUserStatusID);
        PreparedStatement ps = pstmtWrap.getPreparedStatement();
        ResultSet rs = null;
        Hashtable userStatusTable = new Hashtable();
        try {
            rs = relapi.executeQuery(ps);
            while(rs.next()){
                userStatusTable.put(rs.getString(1),rs.getString(2));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new AuthenticationException(exp.getMessage());                
        }finally{ 
            try{
                if(rs!=null)
                    rs.close();
            } catch(Exception e) {}                
            relapi.returnPreparedStatement(pstmtWrap);                                             
        }        
        return userStatusTable;
    }


    void setUserStatus(String userName,String statusStr,String ownerName) throws AuthenticationException{
        PreparedStatementWrapper pstmtWrap = relapi.fetchPreparedStatement(preparedStatementToSetUserStatusID);
        PreparedStatement ps = pstmtWrap.getPreparedStatement();
        try{
            // Binding order status, username, owner matches the placeholders of the update
            // prepared in init.
            ps.setString(1,statusStr);
            ps.setString(2,userName);            
            ps.setString(3,ownerName);            
            relapi.executeTheStatement(ps);
        }catch(Exception e){               
            e.printStackTrace();                
            throw new AuthenticationException(e.getMessage());                
        }        
        finally {
            relapi.returnPreparedStatement(pstmtWrap);                                 
        }
        
        // Reached only when the update succeeded, because an update failure has already thrown.
        try{
            authXmlWriter.writer();
        }catch(Exception e1){
            throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while writing to XML ")+e1.getMessage());
        }
    }    
}
