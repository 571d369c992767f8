package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class KGTest {

	/**
	 * The b block holds the company serial; each p block carries one product's pc, pt, ed, ssn and
	 * ext.
	 */
	private static final String COPYRIGHT = "<k><b><csn>ABC</csn></b>"
			+ "<p><pc>1</pc><pt>3</pt><ed>2027-01-01</ed><ssn>S1</ssn><ext>sealAuthType=1</ext></p>"
			+ "<p><pc>2</pc><pt>1</pt><ed>2028-02-02</ed><ssn>S2</ssn><ext>other</ext></p></k>";

	private static SAXXMLParser parse(String productType) throws Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
		SAXXMLParser handler = new SAXXMLParser(productType);
		xmlReader.setContentHandler(handler);
		xmlReader.parse(new InputSource(new StringReader(COPYRIGHT)));
		return handler;
	}

	@Test
	public void parserReadsTheAskedProduct() throws Exception {
		SAXXMLParser second = parse("2");
		assertEquals("ABC", second.getCompanySn());
		assertEquals("1", second.getLicType());
		assertEquals("2028-02-02", second.getExpireDate());
		assertEquals("S2", second.getOffLineId());
		// The ext content comes from the first p block even though product 2 is asked for.
		assertEquals("sealAuthType=1", second.getExtContent());

		SAXXMLParser first = parse("1");
		assertEquals("3", first.getLicType());
		assertEquals("2027-01-01", first.getExpireDate());
		assertEquals("S1", first.getOffLineId());

		// A product code with no p block leaves the values null.
		assertNull(parse("9").getLicType());
	}

	@Test
	public void expireDateOfACopyRightThatDoesNotDecryptIsNull() {
		assertNull(KGUtil.getExpireDate(RuntimeEnvironment.getApplication(), "bm90LWEtY29weXJpZ2h0", "1"));
	}

	@Test
	public void sealAuthOfACopyRightThatDoesNotDecryptIsNotLimited() {
		KGSealAuth sealAuth = new KGSealAuth();
		assertTrue(sealAuth.auth(RuntimeEnvironment.getApplication(), "bm90LWEtY29weXJpZ2h0", "KEY", 0, "seal", 1));
		assertEquals(-1, sealAuth.getErrorCode());
	}
}
