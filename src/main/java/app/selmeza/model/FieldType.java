/*
 * Enumerates the kinds of recognized field, such as dates, amounts, addresses, tax values and
 * contacts, each constructed with a string key equal to its name.
 */
package app.selmeza.model;

public enum FieldType {
  date("date"),
  time("time"),
  areaAddress("areaAddress"),
  keyword("keyword"),
  amount("amount"),
  phoneNumber("phoneNumber"),
  creditCardNumber("creditCardNumber"),
  streetAddress("streetAddress"),
  vatCode("vatCode"),
  country("country"),
  percentage("percentage"),
  taxAmount("taxAmount"),
  contact("contact"),
  esr("esr");

  FieldType(String key) {}
}
