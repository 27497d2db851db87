/*
 * A named world that can be loaded, can be given its teams, and can hold a thumbnail image.
 */
package org.selranix.world;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;

import org.selranix.api.attribute.Named;
import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;

public interface WorldSource extends Named {

    World load();

    void setTeams(Collection<Team> teams);

    Image getThumbnail();

    void saveThumbnail(BufferedImage thumbnail);
}
