package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.backoffice.ItvPersonObject;

import java.util.List;

/**
 * Generalized unit describing an Asset/Program/EpgProgram persons involved in its creation.
 */
public interface CreditsUnit extends Parcelable {

    /**
     * Gets the list of Actors.
     * @return a list of actors.
     */
    List<ItvPersonObject> getActorsList();

    /**
     * Gets a comma separated string of Actors, as returned by the Backoffice.
     * @return comma separated list of actors as a text.
     */
    String getActors();


    /**
     * Sets the actors list.
     * @param actors the actors list.
     */
    void setActors(List<ItvPersonObject> actors);

    /**
     * Gets a comma separated string of names of the Cast, as returned by the Backoffice.
     * @return comma separated list of the cast as a text.
     */
    String getCast();


    /**
     * Sets a comma separated string of names of the Cast.
     * @param castString cast names as text.
     */
    void setCastString(String castString);

    /**
     * Gets the list of Hosts.
     * @return a list of hosts.
     */
    List<ItvPersonObject> getHostsList();

    /**
     * Gets a comma separated string of names of the Hosts, as returned by the Backoffice.
     * @return comma separated list of hosts as a text.
     */
    String getHosts();

    /**
     * Sets a comma separated string of names of the Hosts.
     * @param hostString host names as text.
     */
    void setHostString(String hostString);

    /**
     * Sets the hosts list.
     * @param hosts the hosts list.
     */
    void setHosts(List<ItvPersonObject> hosts);

    /**
     * Gets the list of Directors.
     * @return a list of directors.
     */
    List<ItvPersonObject> getDirectorsList();

    /**
     * Gets a comma separated string of names of the Directors, as returned by the Backoffice.
     * @return directors list as a text.
     */
    String getDirector();

    /**
     * Sets the directors list.
     * @param directors the directors list.
     */
    void setDirectors(List<ItvPersonObject> directors);

    /**
     * Sets a comma separated string of names of the Actors.
     * @param actorString actor names as text.
     */
    void setActorString(String actorString);

    /**
     * Sets a comma separated string of names of the Director.
     * @param directorString director names as text.
     */
    void setDirectorString(String directorString);
}
