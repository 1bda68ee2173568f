/*
 * Models a contact as an id, a name and exactly one email address or phone number, each carrying a
 * type decoded from an integer code.
 */
package co.telravik.contacts

data class Contact(
    val id: String,
    val name: String,
    val emailOrPhone: ContactMethod,
) {
    sealed class ContactMethod {
        data class Email(val address: String, val type: EmailType) :
            ContactMethod() {
            enum class EmailType {
                HOME, WORK, OTHER;
                companion object EmailTypeCompanion {
                    /**
                     * Maps code 1 to HOME and 2 to WORK; every other value, including 0 and
                     * negatives, falls back to OTHER, so fromCode never throws.
                     */
                    fun fromCode(code: Int): EmailType {
                        return when (code) {
                            1 -> HOME
                            2 -> WORK
                            else -> OTHER
                        }
                    }
                }
            }
            /**
             * Raw-code constructor: Email(address, 2) yields type WORK.
             */
            constructor(address: String, code: Int) : this(address, EmailType.fromCode(code))
        }

        data class PhoneNumber(val number: String, val type: PhoneNumberType) :
            ContactMethod() {
            enum class PhoneNumberType {
                HOME, MOBILE, WORK, OTHER;
                companion object PhoneNumberTypeCompanion {
                    /**
                     * Code 3 gives WORK here, while 2 gives WORK for email; unknown codes such as
                     * 0 or 7 become OTHER.
                     */
                    fun fromCode(code: Int): PhoneNumberType {
                        return when (code) {
                            1 -> HOME
                            2 -> MOBILE
                            3 -> WORK
                            else -> OTHER
                        }
                    }
                }
            }
            constructor(number: String, code: Int) : this(number, PhoneNumberType.fromCode(code))
        }
    }
}
