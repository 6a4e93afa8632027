/*
 * Builds ProfileProperties from a UserProfile by copying the generic identity fields, picking a
 * single e-mail address and turning each phone into a ProfilePhone whose fields become strings.
 */
package com.gallavio.domain.profile

import com.gallavio.client.controller.ProfileProperty.Property.EMAIL
import com.gallavio.client.controller.ProfileProperty.Property.FIRSTNAME
import com.gallavio.client.controller.ProfileProperty.Property.LASTNAME
import com.gallavio.client.controller.ProfileProperty.Property.USERID
import com.gallavio.profile.model.Email
import com.gallavio.profile.model.UserProfile

class ProfileMapper {
    companion object {
        @JvmStatic
        fun toProperties(userProfile: UserProfile): ProfileProperties {
            val profileProperties = ProfileProperties()
            val generic = userProfile.generic
            profileProperties.put(USERID, generic.userid)
            profileProperties.put(FIRSTNAME, generic.firstname)
            profileProperties.put(LASTNAME, generic.lastname)
            // EMAIL is first taken from useremail but is overwritten below whenever the emails
            // list is non-empty; with emails [a, b] where only b is principal, EMAIL ends as b's
            // address, and with no principal it ends as a's.
            generic.useremail?.let {
                profileProperties.put(EMAIL, it)
            }
            generic.emails?.let {
                if(it.isNotEmpty()) {
                    val primaryEmail = findPrincipalEmail(it)
                    profileProperties.put(EMAIL, (primaryEmail?:it[0]).address)
                }
            }
            profileProperties.setCreationDate(generic.creationdate)
            // A null phones list stays null and is handed to setPhones as null.
            var profilePhones = userProfile.phones?.map {
                ProfilePhone(
                    it.phonenumber,
                    it.deviceid.toString(),
                    it.modelid.toString(),
                    it.carrierid.toString(),
                    it.countrya2,
                    it.active.toString(),
                    it.converttmz.toString()
                )
            }?.toTypedArray()
            profileProperties.setEmails(generic.emails)
            profileProperties.setPhones(profilePhones)
            return profileProperties
        }

        private fun findPrincipalEmail(emails: List<Email>): Email? = emails.firstOrNull {
            it.principal
        }
    }
}
