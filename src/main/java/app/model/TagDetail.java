package app.model;

/**
 * Listed by bindTags. Like TagRecord, but it has a rank and lacks scale and offset.
 */
public interface TagDetail {
    String getName();
    double getRate();
    double getScore();
    int getRank();
    double getWeight();
    String getTag();
    double getBias();
}
