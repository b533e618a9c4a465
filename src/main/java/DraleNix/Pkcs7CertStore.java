package DraleNix;

import java.io.File;
import java.io.FileInputStream;

/**
 * Implements a Store of Pkcs7 certificate chain
 */
public class Pkcs7CertStore extends CertStoreBase implements CertificateStore 
{			
	
	protected Pkcs7CertStore() {
		// do nothing here because the base class constructor is called automatically
	}	
	
	
	/**
	 * Adds certificates to the store
	 *
	 * @param type 11 when key holds a file name; otherwise key holds the chain itself.
	 * @param key chain, can be PEM, Blob, or File name depending on type.
	 * @param password not used.
	 */
	@Override
	public void addChain( int type, byte[] key, String password )
	{
		// Type 11 means key holds a file name. The file's bytes replace key before parsing.
		if( type == 11 ) { 
			File fh = new File( CertUtil.bytesToString( key ));
			if (!fh.exists()) {
				throw new DecodeException(303, "Could not open file (" + fh.getName() + ").");
			}
			
			ByteBuilder encoded = new ByteBuilder();
			byte[] fileBuffer= new byte[65536];
			int count=0;
			try {
	            FileInputStream fis = new FileInputStream(fh);
	            while ( ( count = fis.read( fileBuffer ) ) > 0 )	{
	            	encoded.append( fileBuffer, 0, count );
	            }
	            fis.close();       
			} catch ( Exception ee ) {
				throw new DecodeException(305, "Could not read file (" + fh.getName() + ").");   
			}
			key = encoded.toByteArray();                    
		}	
		
		// add the chain certificates
        byte[] beginPkcs7 = CertUtil.stringToBytes( "-----BEGIN PKCS7-----" );
        byte[] endPkcs7   = CertUtil.stringToBytes( "-----END PKCS7-----" );
        // PEM armour is only recognised at offset 0. Any other input is decoded as a binary PKCS7
        // structure.
        if( ByteBuilder.regionMatches( beginPkcs7, 0, key, 0, beginPkcs7.length )) {
        	int i = beginPkcs7.length;
        	// Line breaks after the header are skipped so that Base64 decoding starts at the data.
        	while( i < key.length && (key[ i ] == '\r' || key[ i ] == '\n') ) {
        		i++;
        	}
        	int endPkcs7_start= ByteBuilder.indexOf( key, endPkcs7 );
        	if( endPkcs7_start < 0 ) {
				throw new DecodeException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");  
        	}
        	// end is the last byte before the footer, moved back past any CR/LF.
        	int end = endPkcs7_start - 1;
        	while( end >= 0 && (key[ end ] == '\r' || key[ end ] == '\n') ) {
        		end--;
        	}
        	// end - i + 1 is an inclusive length, e.g. i 21 and end 100 give 80 bytes.
        	byte[] clean = CertUtil.subArray( key, i, end - i + 1 );        	
            key = CertUtil.decodeBase64( clean );        	
       } 
		
		loadCertificates( key );
		
	}
	

	private void loadCertificates( byte[] key ) {
		ContentInfo ci = new ContentInfo();
		ci.decode( key );
		// Only SignedData content is accepted, and only its certificates are loaded.
		if (!(ci.content.value instanceof SignedData)) {
			throw new DecodeException(271, "Blob is not a correct PKCS7 structure.");
		} 
		
        for( int i = 0; i < ((SignedData)ci.content.value).certificates.size(); i++ ) {
        	CertEntry chain = new CertEntry();
        	chain.certificate = ((SignedData)ci.content.value).certificates.get( i );
        	// Each entry's name is its subject, taken at load time.
        	chain.name = getSubject(chain.certificate);
        	entries.add( chain );
        }     
	}
	
	
	/**
	 * Selects a certificate of the store and returns its details.
	 *
	 * @param params name of the certificate, or "*" for any.
	 * @param data encoded certificate to select by exact match.
	 * @return the details of the selected certificate.
	 * @throws DecodeException if no certificate matches.
	 */
	@Override
	public CertificateInfo selectCertificate( String params, byte[] data ) {
		//check Certificate
		CertEntry selectedChain = null;
		for( int i = 0; i < entries.size(); i++ ) {
			CertEntry chain = entries.get( i );
			String subject = getSubject(chain.certificate);

			// "*" selects every entry in turn, so the last entry wins.
			if( params.equals("*") ) {
				selectedChain = chain;
				continue;
			} 
			// An exact or normalized subject match replaces any earlier selection.
			if( CertUtil.sameName(subject, params) || CertUtil.sameName( CryptoUtil.normalizeName( subject ), CryptoUtil.normalizeName( params ))) {
				selectedChain = chain;
				continue;
			}					

			// A substring match is used only while nothing is selected, so the first partial match
			// stays unless a later exact match replaces it.
			if ( selectedChain == null ) {
				if( subject.toLowerCase().indexOf( params.toLowerCase() ) > - 1 || CryptoUtil.normalizeName( subject ).toLowerCase().indexOf( CryptoUtil.normalizeName( params.toLowerCase() ) ) > -1 ) {			
					selectedChain = chain;
				}
			}	
		    // a certificate whose encoding equals the given data is selected
			if( CertUtil.bytesEqual( data, getEncoded( chain.certificate ))) {
				selectedChain = chain;
				continue;
			}					
		}
		
		if( selectedChain == null ){
			throw new DecodeException(272, "Cannot find specified certificate.");  
		}
		
		CertificateInfo info = new CertificateInfo();
		
		// selectedSubject and selectedCertificate are set as a side effect of selection.
		selectedSubject = getSubject(selectedChain.certificate);
		byte[] blob = getEncoded(selectedChain.certificate);
		info.setPayload( blob );
		info.setVersion( getVersion(selectedChain.certificate) );
		info.setSerialNumber( getSerialNumber(selectedChain.certificate) );
		info.setValidFrom( getValidFrom(selectedChain.certificate) );
		info.setIssuer( getIssuer(selectedChain.certificate) );
		info.setName( selectedChain.name );
		info.setSignatureAlgorithm( getSignatureAlgorithm(selectedChain.certificate) );
		info.setValidTo( getValidTo(selectedChain.certificate) );
		info.setPublicKeyAlgorithm( getPublicKeyAlgorithm(selectedChain.certificate) );
		info.setPublicKey( getPublicKey(selectedChain.certificate) );
		info.setSubject( selectedSubject );


		// All thumbprints are computed over the encoded certificate bytes.
		info.setThumbprintMd5( CryptoUtil.digest("MD5", blob ) );
		info.setThumbprintSha1( CryptoUtil.digest("SHA1", blob ) );
		info.setThumbprintSha256( CryptoUtil.digest("SHA256", blob ) );
		info.setExtensions( getExtensions(selectedChain.certificate) );
		info.setSource( selectedChain.source );

		this.selectedCertificate = info.getPayload();		
		
		return info;
	}

      
	
	public static ContentInfo createEmptyContainer() {
		ContentInfo ci = new ContentInfo();

		ci.content = new ContentWrapper();
		
		SignedData signedData = new SignedData();
		ci.content.value = signedData;
		
		// These are the standard PKCS7 object identifiers for data and signedData content.
		signedData.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";         
		signedData.encapContentInfo.contentType.setIncluded(false); 		
		signedData.encapContentInfo.content.setIncluded(false); 

		ci.contentType.oid="1.2.840.113549.1.7.2";     
		
		return ci;
	}

	public static void addCertificate( ContentInfo ci, byte[] certdata ) {
		if( ci.content == null ) {
			ci.content = new ContentWrapper();			
		}
		// The cast throws ClassCastException if the content holds something other than SignedData.
		SignedData signedData = (SignedData)ci.content.value;
		if( signedData == null ) {
			signedData = new SignedData(); 
			ci.content.value = signedData;
			signedData.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";     
			signedData.encapContentInfo.contentType.setIncluded(false); 		
			signedData.encapContentInfo.content.setIncluded(false); 
		}
		
		CertificateChoice certChoice = new CertificateChoice();
		CertificateData certificate = new CertificateData();
		certificate.decode( certdata );
		certChoice.certificate = certificate;
		
		signedData.certificates.add(certChoice);
	}
	
	
	/**
	 * Obtain the Leaf, i.e. the certificate that is not an issuer to any other certificate in the chain store.
	 *
	 * @return bytes
	 */
	public byte[] findLeafCertificate() {

		// An empty store has no leaf.
		if( entries.size() == 0 ) {
			return null;
		}

		int chainSize = entries.size();

		String[] issuers = new String[ chainSize ];
		String[] subjects = new String[ chainSize ];

		// fill out subject and issuers
		try {
			for( int i = 0; i < entries.size(); i++ ) {
				issuers[ i ] = getIssuer(entries.get( i ).certificate);
				subjects[ i ] = getSubject(entries.get( i ).certificate);				
			}

			// a leaf has its issuer in the store but is not the issuer of any other certificate
			for( int i = 0; i < entries.size(); i++ ) {
				// A leaf's issuer is present in the store, but the leaf issues no other entry. A
				// single self-signed certificate therefore yields null.
				boolean issuerInStore = false;
				boolean issuesOther = false;

				for( int j = 0; j < entries.size(); j++ ) {
					if( j == i ) {
						continue;
					}
					if( !issuerInStore && issuers[ i ].equals( subjects[ j ] )) {
						issuerInStore = true;
					}
					if( !issuesOther && subjects[ i ].equals( issuers[ j ] )) {
						issuesOther = true;
					}
				}

				// The first entry that qualifies is returned.
				if( issuerInStore && !issuesOther ) {
					return getEncoded(entries.get( i ).certificate);					
				}
			}

		} catch (Exception ee) {
			// Any failure while reading the names gives null, the same as finding no leaf.
			return null;
		} 
		return null;
	}

}
