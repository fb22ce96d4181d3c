package download.licensing;

/**
 * The data of a license server response, as a Policy receives it.
 */
public class ResponseData {
}
