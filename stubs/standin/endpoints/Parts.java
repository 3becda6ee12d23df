// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Arrays;
import java.util.List;

import standin.server.Endpoints;

/** Every part's endpoints. A part adds its class here (one line). */
public final class Parts {

    private Parts() {
    }

    public static List<Endpoints> all() {
        return Arrays.asList(
                new PassportEndpoints(),
                new StartEndpoints(),
                new MediaEndpoints(),
                new CourseEndpoints(),
                new CourseToolEndpoints(),
                new ClassManageEndpoints(),
                new ChapterEndpoints(),
                new ClassTaskEndpoints(),
                new NoticeEndpoints(),
                new NoticeFolderEndpoints(),
                new ContactsEndpoints(),
                new ContactsActionEndpoints(),
                new GroupEndpoints(),
                new GroupActionEndpoints(),
                new GroupPostEndpoints(),
                new GroupMoveEndpoints(),
                new GroupSettingsEndpoints(),
                new GroupTopicActionEndpoints(),
                new ChatEndpoints(),
                new ResourceEndpoints(),
                new AccountEndpoints(),
                new AccountExtraEndpoints(),
                new FaceEndpoints(),
                new PeopleEndpoints(),
                new NoteEndpoints(),
                new ReaderEndpoints(),
                new CourseExtraEndpoints(),
                new VideoEndpoints(),
                new ChatExtraEndpoints(),
                new ChatSearchEndpoints(),
                new LibraryEndpoints(),
                new CourseActionEndpoints(),
                new PeopleExtraEndpoints(),
                new CloudShareEndpoints(),
                new CloudFolderEndpoints(),
                new CloudDetailsEndpoints(),
                new CloudSaveEndpoints(),
                new CloudUploadEndpoints(),
                new NoteExtraEndpoints(),
                new NoticeExtraEndpoints(),
                new AttendanceStatsEndpoints(),
                new ResourceExtraEndpoints(),
                new ClassExtraEndpoints(),
                new ResourceMoreEndpoints(),
                new MyCourseEndpoints(),
                new ChatActionEndpoints(),
                new LiveExtraEndpoints(),
                new CourseTaskExtraEndpoints(),
                new TeacherCourseEndpoints(),
                new ClassChatEndpoints(),
                new CoursewareEndpoints(),
                new SubjectEditEndpoints(),
                new NoteReadersEndpoints(),
                new ChatGroupDetailEndpoints(),
                new CourseListEndpoints(),
                new GroupChatLinkEndpoints(),
                new ClassTaskEditEndpoints(),
                new GroupOpenedEndpoints(),
                new EditorEndpoints(),
                new TeachPlanEndpoints(),
                new FolderShelfEndpoints(),
                new CloudDetailsExtraEndpoints(),
                new VoiceCardEndpoints(),
                new PetalEndpoints(),
                new ClassLogEndpoints());
    }
}
