/*
 * Stand-in for the old JDK class that javax.security.cert.X509Certificate.getInstance still
 * loads by name (through the boot loader, so it runs from -Xbootclasspath/a) and JDK 17 no
 * longer has: it parses the certificate with JDK 17's own X.509 factory and hands every call on
 * to the certificate it made.
 */
package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

/**
 * Parses the certificate bytes with the JDK's X.509 certificate factory and passes every call to
 * the resulting java.security.cert certificate. Each java.security.cert exception it hits is
 * rethrown as the javax.security.cert exception of the same kind, carrying only the message.
 * getVersion subtracts one from the wrapped certificate's version.
 */
public class X509V1CertImpl extends X509Certificate {
	private final java.security.cert.X509Certificate cert;

	public X509V1CertImpl(byte[] der) throws CertificateException {
		this(new ByteArrayInputStream(der));
	}

	public X509V1CertImpl(InputStream in) throws CertificateException {
		try {
			cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (java.security.cert.CertificateException e) {
			throw new CertificateException(e.getMessage());
		}
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.getEncoded();
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	public void verify(PublicKey key) throws CertificateException, java.security.NoSuchAlgorithmException,
		java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
		verify(key, null);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
		java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
		java.security.NoSuchProviderException, java.security.SignatureException {
		try {
			if (sigProvider == null) cert.verify(key);
			else cert.verify(key, sigProvider);
		} catch (java.security.cert.CertificateException e) {
			throw new CertificateException(e.getMessage());
		}
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		try {
			cert.checkValidity(date);
		} catch (java.security.cert.CertificateExpiredException e) {
			throw new CertificateExpiredException(e.getMessage());
		} catch (java.security.cert.CertificateNotYetValidException e) {
			throw new CertificateNotYetValidException(e.getMessage());
		}
	}

	public int getVersion() {
		return cert.getVersion() - 1;
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Principal getIssuerDN() {
		return cert.getIssuerDN();
	}

	public Principal getSubjectDN() {
		return cert.getSubjectDN();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}
}
