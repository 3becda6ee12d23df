package topic.body;

// group: being written
class GroupCategoryFragment {}
