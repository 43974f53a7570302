/*
 * Offers two reversible string encodings. The first is AES with one fixed key built in the static
 * initializer, its cipher text carried in Base64; a single static Cipher is re-initialised on
 * every call, which is why those two methods are synchronized. The second is the old scheme. It
 * reverses the text and writes each character code minus 28 as two decimal digits. baseConvertor
 * then rewrites that digit string in a 60-symbol alphabet, in blocks of five quotient symbols plus
 * one remainder symbol, and turns "000" into "Z". oldconvertFromBase and baseDeconvertor undo
 * those steps in reverse order.
 */
package com.adventnet.security.authorization;

import com.adventnet.security.authentication.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**Provides methods to perform encryption & decryption of any string using AES as the symmetric key encryption scheme
*/
public  class Coding {



    /**
     * Charset name used for every String-to-byte conversion in the AES methods.
     */
    private static final String UNICODE_FORMAT = "UTF8";
	
	


    private static final String ENCRYPTION_SCHEME = "AES";
    private static final String DEFAULT_ENCRYPTION_KEY = "Correct String with 256 bits key";

    /**
     * One Cipher shared by encrypt and decrypt; calls must not interleave init and doFinal.
     */
    private static Cipher cipher;
    private static KeySpec keySpec;
    private static SecretKeyFactory keyFactory;
    private static SecretKeySpec keyspec;
    private static KeyGenerator keyGen;




    /**
     * The key is the constant's UTF-8 bytes, and AES takes only 16, 24 or 32 byte keys, so the
     * constant's length must stay one of these. A failure is only printed, which leaves cipher
     * null and makes later calls fail.
     */
    static
	{
	    try{
		byte[] keyAsBytes = 
		    DEFAULT_ENCRYPTION_KEY.getBytes(UNICODE_FORMAT);
		keyspec = 
		    new SecretKeySpec(keyAsBytes, ENCRYPTION_SCHEME);

		cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

		System.out.println(DEFAULT_ENCRYPTION_KEY.getBytes().length);

	    }
	    catch(Exception e){
		e.printStackTrace();
	    }

	}
    

    /**
     * Re-initialises the shared cipher for encryption, encrypts the UTF-8 bytes and Base64-encodes
     * the result. Any exception, including a null password, ends in IllegalStateException.
     */
    public static synchronized String convertToNewBase(String password){
	try{
	    cipher.init(Cipher.ENCRYPT_MODE, keyspec);
	    byte[] plainTextAsBytes = 
		password.getBytes(UNICODE_FORMAT);
	    return Base64.encodeBytes(cipher.doFinal(plainTextAsBytes));
	}
	catch(Exception e){
	    e.printStackTrace();
	}
	throw new IllegalStateException("Encryption failed");
    }

    
    /**
     * On any failure this returns its input unchanged instead of throwing, so a value that was
     * never encrypted passes through as it is.
     */
    public static synchronized String convertFromBase(String encryptedPassword) throws Exception{	
	try{
	    cipher.init(Cipher.DECRYPT_MODE, keyspec);
	    byte[] encryptedPasswordAsBytes = Base64.decode(encryptedPassword);
	    return bytes2String(cipher.doFinal(encryptedPasswordAsBytes));
	}catch (Exception e) {
	    e.printStackTrace();
	}
	return encryptedPassword;
    }

    private static String bytes2String(byte[] bytes) throws Exception {
	return new String(bytes, UNICODE_FORMAT);
    }










//Legacy reversible encoding: reversed two-digit character codes, packed into a base-60 style alphabet.//
    
    public static String oldconvertToNewBase(String pass)
    {
	// Reverses the text and writes each character code minus 28, zero-padded, as two digits. Codes
	// 28 to 127 give exactly two digits, which oldconvertFromBase needs because it reads fixed
	// pairs. Example: "ab" becomes "ba", then 98-28=70 and 97-28=69, giving "7069".
	String s = new StringBuffer().append(pass).reverse().toString();
	int[] array = new int[s.length()];
	StringBuffer buff = new StringBuffer();
	for (int i=0;i<s.length();i++)
	    {
		array[i] = s.charAt(i);
	      
		array[i]=array[i]-28;
		StringBuffer tempbuff = new StringBuffer();
		tempbuff = tempbuff.append(array[i]);
		while (tempbuff.length() < 2)
		    {
			tempbuff.insert(0,"0");
		    }
		buff.append(tempbuff.toString());
	    }
	s = buff.toString();
	s = baseConvertor(s);
	return s;
    }

    /**
     * From each start position it grows a prefix one digit at a time and splits it into a quotient
     * and remainder by 60. The quotient's decimal digits are respelled, with each two-digit pair
     * below 60 becoming one symbol. Example "7069": prefix 7069 gives 117 r 49, "117" becomes
     * "b7", and the remainder adds "O", so the result is "b7O".
     */
    private static String baseConvertor(String pass)
    {
	StringBuffer buffer = new StringBuffer();
	String str1,str2;

	String[] num = new String[60];
	num[0]="0";
	num[1]="1";
	num[2]="2";
	num[3]="3";
	num[4]="4";
	num[5]="5";
	num[6]="6";
	num[7]="7";
	num[8]="8";
	num[9]="9";
	num[10]="a";
	num[11]="b";
	num[12]="c";
	num[13]="d";
	num[14]="e";
	num[15]="f";
	num[16]="g";
	num[17]="h";
	num[18]="i";
	num[19]="j";
	num[20]="k";
	num[21]="l";
	num[22]="m";
	num[23]="n";
	num[24]="o";
	num[25]="p";
	num[26]="q";
	num[27]="r";
	num[28]="s";
	num[29]="t";
	num[30]="u";
	num[31]="v";
	num[32]="w";
	num[33]="x";
	num[34]="y";
	num[35]="z";
	num[36]="A";
	num[37]="B";
	num[38]="C";
	num[39]="D";
	num[40]="E";
	num[41]="F";
	num[42]="G";
	num[43]="H";
	num[43]="I";
	num[44]="J";
	num[45]="K";
	num[46]="L";
	num[47]="M";
	num[48]="N";
	num[49]="O";
	num[50]="P";
	num[51]="Q";
	num[52]="R";
	num[53]="S";
	num[54]="T";
	num[55]="U";
	num[56]="V";
	num[57]="W";
	num[58]="X";
	num[59]="Y";

	int counter = 0;
	long v = 0;
	long d = 0;
	int flag = 0;
	int j = 0;
	long q=0;
	StringBuffer buf = new StringBuffer();
	String temp = new String(pass);
	str2 = buf.append(temp).toString();

	for (int i = 0; i < pass.length(); i++)
	    {
		String part = str2.substring(i);
		StringBuffer sb = new StringBuffer();
		j = 0;
		counter = 0;
		v = 0;
		StringBuffer st;
		while (!((sb.length() == 5) || (counter==part.length())))
		    {
			String str3 = part.substring(j,counter+1);
			// A lone leading "0" is copied as-is and j moves past it, so the next prefix starts
			// after the zero.
			if (str3.equals("0"))
			    {
				sb.append("0");
				++j;
			    }
			else
			    {
				q = Long.parseLong(str3)/60;
				v = Long.parseLong(str3)%60;
				st = new StringBuffer();
				if (q!=0){
				    st.append(q).toString();
				}
				str1 = st.toString();
				StringBuffer sbuff=new StringBuffer();
				
				for (int k = 0; k<str1.length(); ++k)
				    {
					if (!(str1.length()==k+1))
					    {
						if (!str1.substring(k,k+1).equals("0"))
						    {
							if (Integer.parseInt(str1.substring(k,k+2)) < 60)
							    {
								sbuff = sbuff.append(num[Integer.parseInt(str1.substring(k,k+2))]);
								++k;								
							    }
							else
							    {
								sbuff = sbuff.append(Integer.parseInt(str1.substring(k,k+1)));
							    }
						    }
						else
						    {
							sbuff = sbuff.append(Integer.parseInt(str1.substring(k,k+1)));
							
						    }
					    }
					else
					    {
						sbuff = sbuff.append(Integer.parseInt(str1.substring(k,k+1)));
						
					    }
				    }
				// The respelled quotient is kept only when it exactly fills the free slots of the
				// five-symbol block, or when the prefix has reached the end of the digits.
				if ((sbuff.length()==(5-sb.length()))||(counter==part.length()-1))
				    {
					sb = sb.append(sbuff.toString());
				    }
			    }
			++counter;

		    }
		
		// v holds the remainder of the last prefix tried, so each block ends with one remainder
		// symbol.
		sb.append(num[(int)v]);
		buffer.append(sb.toString());
		// Together with the loop's ++i this skips the counter digits just consumed.
		i = (i + counter)-1;
	    }

	str1 = buffer.toString();

	String first;
	String second;
	int p=0;
	// "Z" is outside the 60-symbol alphabet, so baseDeconvertor can expand it back to "000"
	// without confusion.
	while ((p=str1.indexOf("000"))!=-1)
	    {
		first = str1.substring(0,p);
		second = str1.substring(p+3);
		StringBuffer tempbuff = new StringBuffer(first);
		tempbuff.append("Z");
		tempbuff.append(second);
		str1=tempbuff.toString();
	    }
	return str1;
    }

	

    /**
     * Splits the digits into pairs, adds 28 to each and reverses the text. Example "7069" gives 98
     * and 97, which is "ba", reversed to "ab". A trailing odd digit is ignored.
     */
    public static String oldconvertFromBase(String pass)throws Exception
    {

	pass = baseDeconvertor(pass);
	StringBuffer tempuff = new StringBuffer();
	String str = tempuff.append(pass).toString();
	String temp[] = new String[str.length()/2];
	int[] number = new int[str.length()/2];
	StringBuffer sbuff = new StringBuffer();
	for (int i = 0; i<str.length()/2 ; ++i)
	    {
		temp[i] = (str.toString()).substring(2*i,(2*i)+2);
		number[i] = Integer.parseInt(temp[i])+28;
		char ch = (char) number[i];
		sbuff.append(ch);

	    }
	str = new StringBuffer().append(sbuff).reverse().toString();
	return str;
    }
		

    /**
     * After expanding "Z", it decodes six-symbol blocks: five quotient symbols are looked up as
     * indexes, and the sixth is the remainder. Example tail "b7O": 11 and 7 form 117, and
     * 117*60+49=7069. A symbol not in num pushes k past 59 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String baseDeconvertor(String pass)throws Exception
    {
		
	String str;
	StringBuffer sb = new StringBuffer();
	String[] num = new String[60];
	num[0]="0";
	num[1]="1";
	num[2]="2";
	num[3]="3";
	num[4]="4";
	num[5]="5";
	num[6]="6";
	num[7]="7";
	num[8]="8";
	num[9]="9";
	num[10]="a";
	num[11]="b";
	num[12]="c";
	num[13]="d";
	num[14]="e";
	num[15]="f";
	num[16]="g";
	num[17]="h";
	num[18]="i";
	num[19]="j";
	num[20]="k";
	num[21]="l";
	num[22]="m";
	num[23]="n";
	num[24]="o";
	num[25]="p";
	num[26]="q";
	num[27]="r";
	num[28]="s";
	num[29]="t";
	num[30]="u";
	num[31]="v";
	num[32]="w";
	num[33]="x";
	num[34]="y";
	num[35]="z";
	num[36]="A";
	num[37]="B";
	num[38]="C";
	num[39]="D";
	num[40]="E";
	num[41]="F";
	num[42]="G";
	num[43]="H";
	num[43]="I";
	num[44]="J";
	num[45]="K";
	num[46]="L";
	num[47]="M";
	num[48]="N";
	num[49]="O";
	num[50]="P";
	num[51]="Q";
	num[52]="R";
	num[53]="S";
	num[54]="T";
	num[55]="U";
	num[56]="V";
	num[57]="W";
	num[58]="X";
	num[59]="Y";

	int k = 0;
	int flag = 0;
	int i=0;
	int p;
	String first,second;
	while ((p=pass.indexOf("Z"))!=-1)
	    {
		first = pass.substring(0,p);
		second = pass.substring(p+1);
		StringBuffer tempbuff = new StringBuffer(first);
		tempbuff.append("000");
		tempbuff.append(second);
		pass = tempbuff.toString();
	    }
	StringBuffer buff = new StringBuffer();
	long v = 0;
	for (i=0 ; i<pass.length()/6 ; ++i)
	    {
		StringBuffer st = new StringBuffer();
		str = pass.substring(6*i,(6*i)+6);
		// stays empty until a non-zero digit is seen in this block
		sb = new StringBuffer();
		flag=0;
		for (int j=0;j<5;++j)
		    {
			k=0;
			flag=0;
			while (!(flag==1))
			    {
				if (str.substring(j,j+1).equals(num[k]))
				    {
					flag=1;
					st.append(k);
					if (k==0)
					    {
						if (sb.length()==0)
						    {
							buff.append("0");							
						    }
					    }
					else
					    {
						sb = sb.append("1");
					    }
				    }										
				++k;
			    }
		    }
		flag=0;
		k = 0;
		while (!(flag==1))
		    {
			if (str.substring(5).equals(num[k]))
			    {
				flag = 1;
				v = k;
			    }
			++k;
		    }

		// An all-zero quotient means the zeros already written stand for the value, so the
		// remainder's digits replace that many trailing characters of buff.
		if (st.toString().equals("00000"))
		    {
			if (v==0)
			    {
				//nothing
			    }
			else
			    {
				String temp1 = new Long(v).toString();
				String temp2 = buff.toString().substring(0,buff.length()-temp1.length());
				StringBuffer tbuff = new StringBuffer(temp2);
				tbuff.append(temp1);
				buff = tbuff;
			    }
		    }
		else
		    {
			buff.append((Long.parseLong(st.toString())*60)+v);
		    }
	    }
	// A shorter final group is decoded the same way, with its last symbol as the remainder; a
	// single symbol is just its own index.
	if (!(pass.length()%6==0))
	    {
		str = pass.substring((6*i));
		StringBuffer st = new StringBuffer();
		if (str.length()>1)
		    {
			flag=0;
			k = 0;
			int p1=0;
			int k1;
			for (k1=0;k1<str.length()-1;++k1)
			    {
				flag=0;
				k=0;
				while (!(flag==1))
				    {
					if (str.substring(k1,k1+1).equals(num[k]))
					    {
						flag=1;
										
						st.append(k);
						if (k==0)
						    {
							if (p1==0)
							    {
								buff.append(0);
							    }
						    }
						else
						    p1=1;

					    }
					++k;
												
				    }
			    }
			flag=0;
			k = 0;
			while (!(flag==1))
			    {
				if (str.substring(k1).equals(num[k]))
				    {
					flag = 1;
					v = k;
				    }
				++k;
			    }
			v = (Long.parseLong(st.toString())*60)+v;
			buff.append(v);
		    }
		else
		    {
			flag = 0;
			k = 0;
			while (!(flag==1))
			    {
				if (str.equals(num[k]))
				    {
					flag=1;
					v = k;
				    }
				k=k+1;
			    }
			buff.append(v);
		    }
	    }

	pass = buff.toString();


	return pass;

    }
}
