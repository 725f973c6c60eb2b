/*
 * An immutable value for one card. Of the eight constructor arguments, only the id, title,
 * description, studio and video URL are stored; the image and category arguments are not kept.
 * toString lists all five stored fields.
 */
package demo.record;

/**
 * A recorded file as a card: its name, path, modified time and Uri.
 */
public class Movie {
    private final long id;
    private final String title;
    private final String description;
    private final String studio;
    private final String videoUrl;

    public Movie(long id, String title, String description, String studio, String cardImageUrl, String backgroundImageUrl, String category, String videoUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.studio = studio;
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getStudio() {
        return studio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        return "Movie{id=" + id + ", title='" + title + "', description='" + description + "', studio='" + studio + "', videoUrl='" + videoUrl + "'}";
    }
}
