/*
 * Tests the AI companion through the signed-in session's aiChatManager, against an AiChatStandIn
 * server started on the port of ai_server_url with the key it accepts. Each test signs in with
 * signIn(4) and runs the manager's calls inside runMain, waiting on their promises; use closes
 * both the server and the session. The tests cover a greeting and an answer, a refused key
 * surfacing as a 401, and a retry after a refusal.
 */
package com.vallenex.android.backoffice.ai

import android.net.Uri
import com.vallenex.android.R
import com.vallenex.android.backoffice.ai.models.Prompt
import com.vallenex.android.backoffice.ai.models.messages.TextChatMessage
import com.vallenex.android.signIn
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.Promise
import com.vallenex.backoffice.stub.AiChatStandIn
import com.vallenex.m11.client.sdk.runMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The AI companion of a title, asked through the session's manager, against the AI stand-in where ai_server_url points. */
@RunWith(RobolectricTestRunner::class)
class AiChatJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only the port is taken from ai_server_url, so the app reaches this server at the address it
     * already has configured.
     */
    private fun standIn(key: String) = AiChatStandIn.start(Uri.parse(context.getString(R.string.ai_server_url)).port, key)

    @Test
    fun companionGreetsTheUserOnATitleAndAnswersAPrompt() {
        standIn(context.getString(R.string.ai_api_key)).use {
            signIn(4).use { signedIn ->
                val ai = signedIn.holder.aiChatManager
                // Opening the companion on title m1 fills onboardingItem and currentPrompts, which
                // the asserts below read.
                runMain { ai.initAiPromise("m1", "ASSET", true, false).await() }
                assertEquals("Hello Parent, ask me anything about The Long Road.", (ai.onboardingItem.message as TextChatMessage).textMessage)
                val about = ai.currentPrompts.first { it.type == Prompt.PromptType.CHAT }
                assertEquals("What is The Long Road about?", about.name)

                // The answer is a list of messages; single() requires exactly one.
                val answer = runMain { ai.selectItem(about, true, false).await() }!!
                assertEquals("Parent, you asked \"What is The Long Road about?\": The Long Road - A journey across the country.",
                    (answer.single().message as TextChatMessage).textMessage)
            }
        }
    }

    @Test
    fun aWrongApiKeyEndsInTheManagersError() {
        standIn("another key").use {
            signIn(4).use { signedIn ->
                try {
                    runMain { signedIn.holder.aiChatManager.initAiPromise("m1", "ASSET", true, false).await() }
                    fail("signed in to the AI server with a wrong key")
                } catch (e: Exception) {
                    // The failure arrives wrapped; unwrapped, it is the EdgeCommException carrying
                    // the server's 401 for the refused key.
                    assertEquals(401, (Promise.unwrap(e) as EdgeCommException).responseCode)
                }
            }
        }
    }

    @Test
    fun aFailedSignInToTheAiServerIsTriedAgainOnTheNextOpening() {
        // The same manager serves both attempts, so the second initAiPromise shows that a refusal
        // is not kept.
        signIn(4).use { signedIn ->
            val ai = signedIn.holder.aiChatManager
            standIn("another key").use {
                try {
                    runMain { ai.initAiPromise("m1", "ASSET", true, false).await() }
                    fail("signed in to the AI server with a wrong key")
                } catch (e: Exception) {
                    assertEquals(401, (Promise.unwrap(e) as EdgeCommException).responseCode)
                }
            }
            // The second server binds the same port only after the first one has closed at the end
            // of its use block.
            standIn(context.getString(R.string.ai_api_key)).use {
                runMain { ai.initAiPromise("m1", "ASSET", true, false).await() }
                assertEquals("Hello Parent, ask me anything about The Long Road.", (ai.onboardingItem.message as TextChatMessage).textMessage)
            }
        }
    }
}
