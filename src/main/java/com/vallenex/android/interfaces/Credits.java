/*
 * Lets an object satisfy CreditsUnit by holding one unit and forwarding the credit setters and
 * getters below to it through getCreditsUnit. Each call fetches the unit again, so after
 * setCreditsUnit swaps it, later reads and writes go to the new unit.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.backoffice.ItvPersonObject;

import java.util.List;

/**
 * Interface delegating credits fields to a CreditsUnit
 */
public interface Credits extends CreditsUnit {
    /**
     * Must be non-null before any forwarded method is called, or that call throws
     * NullPointerException.
     */
    CreditsUnit getCreditsUnit();
    void setCreditsUnit(CreditsUnit creditsUnit);

    /**
     * Setting a list here changes the held unit's state, not a copy kept by this object.
     */
    @Override
    default void setHosts(List<ItvPersonObject> hosts) {
        getCreditsUnit().setHosts(hosts);
    }
    @Override
    default void setDirectors(List<ItvPersonObject> directors) {
        getCreditsUnit().setDirectors(directors);
    }
    @Override
    default void setActors(List<ItvPersonObject> actors) {
        getCreditsUnit().setActors(actors);
    }
    @Override
    default void setCastString(String castString) {
        getCreditsUnit().setCastString(castString);
    }
    @Override
    default void setActorString(String actorString) {
        getCreditsUnit().setActorString(actorString);
    }
    @Override
    default void setHostString(String hostString) {
        getCreditsUnit().setHostString(hostString);
    }
    @Override
    default void setDirectorString(String directorString) {
        getCreditsUnit().setDirectorString(directorString);
    }

    @Override
    default String getDirector() {
        return getCreditsUnit().getDirector();
    }
    @Override
    default String getCast() {
        return getCreditsUnit().getCast();
    }
    @Override
    default String getActors() {
        return getCreditsUnit().getActors();
    }
    @Override
    default String getHosts() {
        return getCreditsUnit().getHosts();
    }

    /**
     * List and string forms of the same credits are both read straight from the unit; how they
     * relate is left to it.
     */
    @Override
    default List<ItvPersonObject> getHostsList() {
        return getCreditsUnit().getHostsList();
    }

    @Override
    default List<ItvPersonObject> getDirectorsList() {
        return getCreditsUnit().getDirectorsList();
    }
    @Override
    default List<ItvPersonObject> getActorsList() {
        return getCreditsUnit().getActorsList();
    }
}
